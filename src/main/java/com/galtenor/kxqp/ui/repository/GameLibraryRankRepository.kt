/*
 * Loads ranking titles and the paged games of one ranking from the boost endpoints. getRankList
 * returns the parsed titles. getRankContentList sends page, page size and numeric ranking id on
 * top of NetUtils' common parameters, and turns the parsed items into GameInfo through
 * covert2GameInfo. covert2GameInfo fills the per-package objects from GlobalGameInfoManager with
 * server fields and local install state.
 */
package com.galtenor.kxqp.ui.repository

import android.content.Context
import com.galtenor.kxqp.support.GlobalGameInfoManager
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.data.model.GameLibraryRankContentItemInfo
import com.galtenor.kxqp.ui.data.model.GameLibraryRankTitle
import com.galtenor.kxqp.util.NetUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

/**
 *  Description：游戏库排行仓库
 */
class GameLibraryRankRepository (val mContext: Context) {

    //获取排行标题列表
    fun getRankList(): List<GameLibraryRankTitle> {
        var result: List<GameLibraryRankTitle> = ArrayList()
        val netResult = NetUtils.post( "https://api.service.example/boost/type", "no data", 3000, 3000)
        // Null or empty response returns an empty list; a non-zero code also leaves it empty,
        // while a body that is not JSON throws to the caller.
        if (netResult.isNullOrEmpty()) {
            return result
        }
        val jsonObject = JSONObject(netResult)
        val intCode = jsonObject.optInt("code")
        if (intCode == 0) {
            val `object` = jsonObject.opt("data")
            val  categoryInfoList = Gson().fromJson<List<GameLibraryRankTitle>>(`object`.toString(), object : TypeToken<List<GameLibraryRankTitle?>?>() {}.type)
            result = categoryInfoList
        }
        return result
    }



    //获取排行内容列表列表
    fun getRankContentList(id: String, page: Int, pageSize: Int): List<GameInfo>? {

        // Starts from the shared common parameter object, so page, pageSize and id are added
        // alongside whatever NetUtils.getCommonParams puts there.
        val json = NetUtils.getCommonParams(mContext)
        try {
            json.put("page", page)
            json.put("pageSize", pageSize)
            // A non-numeric id throws NumberFormatException, which the JSONException catch does
            // not stop; "5" is sent as 5.
            json.put("id", id.toInt())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val netResult = NetUtils.post("https://api.service.example/boost/typelist",
                json.toString(), 3000, 3000)


        // Null means the post gave nothing; an empty list means a blank body or a code other than
        // 0.
        if (netResult == null) {
            return null
        }
        val result = ArrayList<GameInfo>()
        if (netResult.trim().isNotEmpty()) {
            // No try surrounds this parsing, so a non-JSON body, or a data object without a list
            // array, throws to the caller instead of giving an empty list.
            val jsonObject = JSONObject(netResult)
            val intCode = jsonObject.optInt("code")
            if (intCode == 0) {
                // Here data is an object holding the list directly, unlike the category endpoint's
                // array.
                val opt = jsonObject.optJSONObject("data").optJSONArray("list")
                val list = Gson().fromJson<List<GameLibraryRankContentItemInfo>>(opt!!.toString(), object : TypeToken<List<GameLibraryRankContentItemInfo?>?>() {}.type)
                val gameInfoList = covert2GameInfo(list)
                result.addAll(gameInfoList)
            }
        }
        return result
    }

    /**
     * 从服务器返回的数据封装成GameInfo
     */
    private fun covert2GameInfo(list: List<GameLibraryRankContentItemInfo>): List<GameInfo> {
        val gameInfoList : ArrayList<GameInfo> = ArrayList()
        for (categoryContentItemInfo in list) {
            val gameInfo = GlobalGameInfoManager.getGameInfo(mContext, categoryContentItemInfo.pkgname)
            gameInfo.packageName = categoryContentItemInfo.pkgname
            gameInfo.desc = categoryContentItemInfo.desc
            gameInfo.icon = categoryContentItemInfo.icon
            gameInfo.name = categoryContentItemInfo.name
            gameInfo.star = categoryContentItemInfo.star
            // Free only when price equals 0f exactly.
            gameInfo.free = categoryContentItemInfo.price == 0f
            // Rank items carry the version in a field named version, not ver.
            gameInfo.versionName = categoryContentItemInfo.version
            gameInfo.buttonStatus = categoryContentItemInfo.buttonStatus
            gameInfo.buttonText = categoryContentItemInfo.buttonText
            // Install state is reset and refreshed through update when the game is reported
            // installed.
            gameInfo.setInstalled(mContext, false)
            if (gameInfo.isInstalled) {
                gameInfo.update(mContext)
            }
            gameInfoList.add(gameInfo)
        }
        return gameInfoList
    }

}
