/*
 * Serves the game-library search screen: the hot-search list and keyword search results.
 * getHotSearchList returns raw ranking-item records, not GameInfo. getSearchResultAppList sends a
 * URL-encoded form string through NetUtils.postNoerpt and parses the top-level data array.
 * covert2GameInfo then fills per-package GameInfo objects from GlobalGameInfoManager. The class
 * holds no context, so every call that touches local game state takes one.
 */
package com.galtenor.kxqp.ui.repository

import android.content.Context
import com.galtenor.kxqp.support.GlobalGameInfoManager
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.data.model.GameLibraryRankContentItemInfo
import com.galtenor.kxqp.ui.data.model.GameLibrarySearchResultInfo
import com.galtenor.kxqp.util.NetUtils
import com.galtenor.kxqp.util.info.PhoneInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

/**
 *  Description：游戏库搜索仓库
 */
class GameLibrarySearchRepository {

    //获取搜索热词列表
    fun getHotSearchList(): List<GameLibraryRankContentItemInfo> {
        var result: List<GameLibraryRankContentItemInfo> = ArrayList()
        val netResult = NetUtils.post( "https://api.service.example/boost/searchhot", "no data", 3000, 3000)
        // Null or empty response gives an empty list, as does any code other than 0; a non-JSON
        // body throws to the caller.
        if (netResult.isNullOrEmpty()) {
            return result
        }
        val jsonObject = JSONObject(netResult)
        val intCode = jsonObject.optInt("code")
        if (intCode == 0) {
            val `object` = jsonObject.opt("data")
            val  categoryInfoList = Gson().fromJson<List<GameLibraryRankContentItemInfo>>(`object`.toString(), object : TypeToken<List<GameLibraryRankContentItemInfo?>?>() {}.type)
            result = categoryInfoList
        }
        return result
    }

    //获取搜索内容列表
    fun getSearchResultAppList(context : Context, keyWord: String, size : Int): List<GameInfo>? {

        val json = JSONObject()
        //先转码
        val encodedKeyWord = URLEncoder.encode(keyWord, "UTF-8")
        // For keyword "a b" and size 20 the body is "q=a+b&size=20&aid=" followed by the Android
        // id from PhoneInfo.
        val params = "q=" + encodedKeyWord + "&size=" + size + "&aid=" + PhoneInfo.getAndroidId(context, false)
        try {
            json.put("page", params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The form string itself is the request body.
        val netResult = NetUtils.postNoerpt("https://api.service.example/boost/searchapp",
                params, 3000, 3000)


        // Null means no response; a blank body or any failure inside the try below gives an empty
        // list.
        if (netResult == null) {
            return null
        }
        val result = java.util.ArrayList<GameInfo>()
        if (netResult.trim().isNotEmpty()) {
            try {
                val jsonObject = JSONObject(netResult)
                // Results are the top-level data array; a missing array throws at the !! and is
                // caught, leaving the result empty.
                val opt = jsonObject.optJSONArray("data")
                val list = Gson().fromJson<List<GameLibrarySearchResultInfo>>(opt!!.toString(), object : TypeToken<List<GameLibrarySearchResultInfo?>?>() {}.type)
                val gameInfoList = covert2GameInfo(context, list)
                result.addAll(gameInfoList)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return result
    }

    /**
     * 从服务器返回的数据封装成GameInfo
     */
    private fun covert2GameInfo(context : Context,list: List<GameLibrarySearchResultInfo>): List<GameInfo> {
        val gameInfoList : ArrayList<GameInfo> = ArrayList()
        for (categoryContentItemInfo in list) {
            // A result without pkgname throws here, inside the caller's try, so one such item
            // empties the whole result.
            val gameInfo = GlobalGameInfoManager.getGameInfo(context, categoryContentItemInfo.pkgname!!)
            gameInfo.packageName = categoryContentItemInfo.pkgname
            gameInfo.desc = categoryContentItemInfo.desc
            gameInfo.icon = categoryContentItemInfo.icon
            // Search results supply the display name as title and also carry gms and online flags,
            // but no version, so versionName keeps its current value.
            gameInfo.name = categoryContentItemInfo.title
            gameInfo.gms = (categoryContentItemInfo.gms)
            gameInfo.star = categoryContentItemInfo.star
            gameInfo.online = categoryContentItemInfo.online
            // Free only when price is exactly 0f.
            gameInfo.free = categoryContentItemInfo.price == 0f
            gameInfo.buttonStatus = (categoryContentItemInfo.buttonStatus)
            gameInfo.buttonText = categoryContentItemInfo.buttonText
            // Install state is reset, then refreshed from the device through update when the game
            // is reported installed.
            gameInfo.setInstalled(context, false)
            if (gameInfo.isInstalled) {
                gameInfo.update(context)
            }
            gameInfoList.add(gameInfo)
        }
        return gameInfoList
    }
}
