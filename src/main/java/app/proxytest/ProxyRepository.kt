/*
 * Fetches proxy test data from two server endpoints and wraps each outcome in a Response. Both
 * fetch methods take the same path: build POST params from the context, add one identifying field,
 * post them, pass the reply through XorCipher.xorDecodeUtf8, read code and msg, then map the
 * "data" object onto a bean with Gson. One shared instance is reached through getInstance, which
 * reads it from the nested SingletonHolder.
 */
package app.proxytest

import android.content.Context
import app.util.NetworkUtils
import app.util.ServerUrls
import com.galtenor.kxqp.gs.util.XorCipher
import com.galtenor.kxqp.ui.repository.Response
import com.galtenor.kxqp.ui.test.bean.TestFeedbackProxyBean
import com.galtenor.kxqp.ui.test.bean.TestProxyBean
import com.google.gson.Gson
import org.json.JSONObject

class ProxyRepository {

    companion object {
        fun getInstance(): ProxyRepository {
            return SingletonHolder.instance
        }
    }

    /**
     * Returns error 1 both for a null or empty reply and for any exception thrown while posting,
     * decoding or parsing; a nonzero server code is returned with its msg.
     */
    fun fetchFeedbackProxy(context: Context, feedbackId: String): Response<TestFeedbackProxyBean> {
        try {
            val params = NetworkUtils.buildPostParams(context)
            params.put("feedbackId", feedbackId)
            val url = ServerUrls.API_BASE_URL + "boost/getfeedbackproxys"
            val responseStr = NetworkUtils.postAuto(url, params.toString())
            if (responseStr.isNullOrEmpty()) {
                return Response.error(1)
            }

            val data = JSONObject(XorCipher.xorDecodeUtf8(responseStr, "utf-8"))
            val code = data.optInt("code")
            val msg = data.optString("msg")

            // Only code 0 counts as success, and optInt yields 0 when "code" is absent, so a reply
            // without that key also takes the success path.
            if (code != 0) {
                return Response.error(code, msg)
            }

            val objectData = data.optJSONObject("data")
            val bean = Gson().fromJson(objectData.toString(), TestFeedbackProxyBean::class.java)
            return Response.success(bean)
        } catch (e: Exception) {
            e.printStackTrace()
            return Response.error(1, e)
        }
    }

    /**
     * Same flow as fetchFeedbackProxy, but posts an integer "ipid" to a fixed full URL instead of
     * one built from ServerUrls.API_BASE_URL.
     */
    fun fetchProxyById(context: Context, id: Int): Response<TestProxyBean> {
        try {
            val params = NetworkUtils.buildPostParams(context)
            params.put("ipid", id)
            val url = "https://data.service.example/dload/dloadbyid"
            val responseStr = NetworkUtils.postAuto(url, params.toString())
            if (responseStr.isNullOrEmpty()) {
                return Response.error(1)
            }

            val data = JSONObject(XorCipher.xorDecodeUtf8(responseStr, "utf-8"))
            val code = data.optInt("code")
            val msg = data.optString("msg")

            if (code != 0) {
                return Response.error(code, msg)
            }

            val objectData = data.optJSONObject("data")
            val bean = Gson().fromJson(objectData.toString(), TestProxyBean::class.java)
            return Response.success(bean)
        } catch (e: Exception) {
            e.printStackTrace()
            return Response.error(1, e)
        }
    }

    /**
     * instance is created when SingletonHolder is first accessed, so every getInstance call
     * returns this same object.
     */
    object SingletonHolder {
        val instance = ProxyRepository()
    }
}
