/*
 * Loads game-library category titles and the paged game lists for one category from the boost
 * endpoints. getCategoryList returns the parsed titles as they come. getCategoryAppList sends
 * page, page size and numeric category id, and passes the Gson-parsed items through
 * covert2GameInfo. covert2GameInfo fills the GameInfo objects that GlobalGameInfoManager returns
 * per package with server fields and local install state.
 */
package com.galtenor.kxqp.ui.repository

import android.content.Context
import com.galtenor.kxqp.support.GlobalGameInfoManager
import com.galtenor.kxqp.ui.data.model.CategoryContentItemInfo
import com.galtenor.kxqp.ui.data.model.CategoryInfo
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.util.NetUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

/**
 *  Description：游戏库分类仓库
 */
class GameLibraryCategoryRepository(val mContext: Context) {

    //获取分类标题列表
    fun getCategoryList(context: Context): List<CategoryInfo> {
        var result: List<CategoryInfo> = ArrayList()
        val netResult = NetUtils.post( "https://api.service.example/boost/catehotmap", "no data", 3000, 3000)
        // A null or empty response returns the empty list created above rather than null.
        if (netResult.isNullOrEmpty()) {
            return result
        }
        // This parse is outside any try, so a body that is not a JSON object throws JSONException
        // to the caller.
        val jsonObject = JSONObject(netResult)
        val intCode = jsonObject.optInt("code")
        // Only code 0 replaces the empty list, and any other code also returns an empty list.
        if (intCode == 0) {
            val `object` = jsonObject.opt("data")
            val  categoryInfoList = Gson().fromJson<List<CategoryInfo>>(`object`.toString(), object : TypeToken<List<CategoryInfo?>?>() {}.type)
            result = categoryInfoList
        }
        return result
    }

    /**
     * Returns null only when the post itself gives null; a blank body or any parse failure gives
     * an empty list instead, so callers can tell "no response" from "no items".
     */
    fun getCategoryAppList(page: Int, pageSize: Int, id: String): List<GameInfo>? {
        val json = JSONObject()
        try {
            json.put("page", page)
            json.put("pageSize", pageSize)
            // The id string must be numeric, so "12" is sent as 12; a non-numeric id throws
            // NumberFormatException, which the JSONException catch below does not stop.
            json.put("id", id.toInt())
            json.put("areas",1)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val netResult = NetUtils.post("https://api.service.example/boost/catelist",
                json.toString(), 10000, 10000)
        if (netResult == null) {
            return null
        }
        val result = ArrayList<GameInfo>()
        if (netResult.trim().isNotEmpty()) {
            try {
                val jsonObject = JSONObject(netResult)
                // Items sit under data[0].list, so only the first element of the data array is
                // read; a missing array or list throws and is caught below, leaving the result
                // empty.
                val opt = jsonObject.optJSONArray("data").optJSONObject(0).optJSONArray("list")
                val list = Gson().fromJson<List<CategoryContentItemInfo>>(opt!!.toString(), object : TypeToken<List<CategoryContentItemInfo?>?>() {}.type)
                val gameInfoList = covert2GameInfo(list)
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
    private fun covert2GameInfo(list: List<CategoryContentItemInfo>): List<GameInfo> {
        val gameInfoList : ArrayList<GameInfo> = ArrayList()
        for (categoryContentItemInfo in list) {
            val gameInfo = GlobalGameInfoManager.getGameInfo(mContext, categoryContentItemInfo.pkgname)
            gameInfo.packageName = categoryContentItemInfo.pkgname
            gameInfo.desc = categoryContentItemInfo.desc
            gameInfo.icon = categoryContentItemInfo.icon
            gameInfo.name = categoryContentItemInfo.name
            gameInfo.star = categoryContentItemInfo.star
            // The game counts as free only when price is exactly 0f; for example 0.99f gives
            // false.
            gameInfo.free = categoryContentItemInfo.price == 0f
            gameInfo.versionName = categoryContentItemInfo.ver
            gameInfo.buttonStatus = categoryContentItemInfo.buttonStatus
            gameInfo.buttonText = categoryContentItemInfo.buttonText
            // Install state is reset and, when isInstalled is then true, update is called so local
            // data replaces server values where update sets them.
            gameInfo.setInstalled(mContext, false)
            if (gameInfo.isInstalled) {
                gameInfo.update(mContext)
            }
            gameInfoList.add(gameInfo)
        }
        return gameInfoList
    }

}
