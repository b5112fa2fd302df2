/*
 * Fetches two product lists from the server and wraps each reply in a Response. Both fetch methods
 * take the same path: build the shared POST parameters, add price_vc, post through
 * NetworkUtils.postAuto, then read the JSON envelope. Code 1 becomes a Gson-decoded data object,
 * and any other code becomes an error carrying the server message. One lazily created instance is
 * shared through getInstance.
 */
package app.repository

import android.content.Context
import app.util.NetworkUtils
import app.util.ServerUrls
import com.galtenor.kxqp.pay.bean.GoodsListBean
import com.galtenor.kxqp.pay.bean.IPGoodListBean
import com.galtenor.kxqp.ui.repository.Response
import com.google.gson.Gson
import org.json.JSONObject

/**
 * 商品列表仓库
 *
 * @description 处理商品及 IP 商品数据获取
 */
class GoodsRepository {

    /**
     * The holder object is initialised by the JVM on first access, so INSTANCE is created once,
     * when getInstance is first called.
     */
    private object SingletonHolder {
        private val INSTANCE = GoodsRepository()
        fun getInstance(): GoodsRepository = INSTANCE
    }

    companion object {
        fun getInstance(): GoodsRepository = SingletonHolder.getInstance()
    }

    /**
     * 获取商品列表
     *
     * @param context 上下文
     * @return GoodsListBean 商品列表响应
     */
    fun fetchGoodsList(context: Context): Response<GoodsListBean> {
        try {
            val params = NetworkUtils.buildPostParams(context)
            params.put("price_vc", 1)
            val responseBody = NetworkUtils.postAuto(ServerUrls.GOODS_URL, params.toString())
            // A null or empty body yields error code 1 with no message, before any JSON parsing.
            if (responseBody.isNullOrEmpty()) {
                return Response.error(1)
            }
            val jsonObject = JSONObject(responseBody)
            val code = jsonObject.optInt("code")
            val message = jsonObject.optString("msg")
            // Only code 1 counts as success here; a reply without a code reads as 0 through optInt
            // and is returned as an error.
            return if (code == 1) {
                val data = jsonObject.optJSONObject("data")
                // If data is absent, optJSONObject gives null and toString throws; the catch below
                // turns that into error 1 with the exception.
                Response.success(Gson().fromJson(data.toString(), GoodsListBean::class.java))
            } else {
                Response.error(code, message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Response.error(1, e)
        }
    }

    /**
     * 获取 IP 商品列表
     *
     * @param context 上下文
     * @return IPGoodListBean IP 商品列表响应
     */
    fun fetchIpGoodsList(context: Context): Response<IPGoodListBean> {
        try {
            val params = NetworkUtils.buildPostParams(context)
            params.put("price_vc", 1)
            val responseBody = NetworkUtils.postAuto(ServerUrls.IP_REINFORCE_URL, params.toString())
            if (responseBody.isNullOrEmpty()) {
                return Response.error(1)
            }
            val jsonObject = JSONObject(responseBody)
            val code = jsonObject.optInt("code")
            val message = jsonObject.optString("msg")
            // Same envelope rules as fetchGoodsList; only the URL and the target bean differ.
            return if (code == 1) {
                val data = jsonObject.optJSONObject("data")
                Response.success(Gson().fromJson(data.toString(), IPGoodListBean::class.java))
            } else {
                Response.error(code, message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Response.error(1, e)
        }
    }
}
