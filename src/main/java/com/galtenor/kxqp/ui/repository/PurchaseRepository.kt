/*
 * Fetches the goods list from the server and turns the reply into a Response; one shared instance
 * is reached through the companion.
 */
package com.galtenor.kxqp.ui.repository

import android.content.Context
import com.galtenor.kxqp.pay.bean.GoodsListBean
import com.galtenor.kxqp.util.NetUtils
import com.google.gson.Gson
import org.json.JSONObject

class PurchaseRepository {

    private constructor()
    companion object {
        const val TAG = "PurchaseRepository"
        val instance: PurchaseRepository
            get() = Instance.instance
    }

    // Lazily created holder for the singleton
    private object Instance {
        val instance: PurchaseRepository = PurchaseRepository()
    }

    /**
     * Posts the common request parameters and succeeds only when the reply's code is 1, with the
     * data object mapped to GoodsListBean by Gson. Any other code returns that code and message, a
     * null or empty reply returns a bare error, and a thrown exception returns an error carrying
     * it.
     */
    fun getGoods(context: Context): Response<GoodsListBean> {
        try {
            val url = "https://api.service.example/boost/getinfo/getgoods"
            val loginRespResult = NetUtils.post(url, NetUtils.getCommonParams(context).toString())
            if (!loginRespResult.isNullOrEmpty()) {
                val jo = JSONObject(loginRespResult)
                val code = jo.optInt("code")
                val msg = jo.optString("msg")
                return if (code == 1) {
                    val dataJo = jo.optJSONObject("data")
                    val gson = Gson()
                    val entity: GoodsListBean = gson.fromJson(dataJo.toString(), GoodsListBean::class.java)
                    Response.success(entity)
                } else {
                    Response.error(code, msg)
                }
            } else {
                return Response.error(Response.ERROR)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Response.error(Response.ERROR, e)
        }
    }
}
