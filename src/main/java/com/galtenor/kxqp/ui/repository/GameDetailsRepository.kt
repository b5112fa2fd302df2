/*
 * Fetches one game's detail record from the boost detail endpoint and merges it with the locally
 * tracked game state that GlobalGameInfoManager hands out per package. getGameDetails posts the
 * package id as JSON and parses the "data" object with Gson. It then refreshes the GameInfo for
 * that package and copies its download path, state, position and size into the returned record.
 */
package com.galtenor.kxqp.ui.repository

import android.content.Context
import com.galtenor.kxqp.support.GlobalGameInfoManager
import com.galtenor.kxqp.ui.data.model.GameDetailsInfo
import com.galtenor.kxqp.util.NetUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

/**
 *  Description：游戏详情仓库
 */
class GameDetailsRepository(val context: Context) {

    /**
     * 获取详情信息数据
     */
    fun getGameDetails(pkg:String):GameDetailsInfo? {
        val object1 = JSONObject()
        try {
            object1.put("id", pkg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val netResult = NetUtils.post("https://api.service.example/boost/detail", object1.toString())
        // A null or empty response gives null, and any exception raised while parsing or merging
        // is caught below and also gives null, so callers see a single failure value.
        if (netResult.isNullOrEmpty()) {
            return null
        }else{
            try {
                val jsonObject = JSONObject(netResult)
                val  gameDetailsInfo: GameDetailsInfo = Gson().fromJson(jsonObject.optJSONObject("data").toString(), object : TypeToken<GameDetailsInfo?>() {}.type)
                // A detail record without pkgname throws at the !! and ends in the catch,
                // returning null.
                val gameInfo = GlobalGameInfoManager.getGameInfo(context, gameDetailsInfo.pkgname!!)
                gameInfo.setInstalled(context, false)
                if (gameInfo.isInstalled) {
                    gameInfo.update(context)
                }

                gameInfo.packageName = gameDetailsInfo.pkgname
                gameDetailsInfo.downPath = gameInfo.downPath
                gameDetailsInfo.downState = gameInfo.downState
                gameDetailsInfo.downloadPosition = gameInfo.currentPosition
                gameDetailsInfo.size = gameInfo.size.toString()
                return gameDetailsInfo
            } catch (e:Exception) {
                e.printStackTrace()
                return null
            }
        }
    }
}
