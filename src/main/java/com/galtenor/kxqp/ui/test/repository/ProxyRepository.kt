/*
 * Fetches proxy test data from the server and wraps the outcome in a Response. Both fetch methods
 * follow the same path: they add one identifying parameter to the common request parameters and
 * post them. They then decode the reply and read a JSON envelope of "code", "msg" and "data". A
 * zero code has its "data" object mapped by Gson to a bean. The calls block until the post
 * returns, so ProxyViewModel runs them on a worker thread.
 */
package com.galtenor.kxqp.ui.test.repository

import android.content.Context
import com.galtenor.kxqp.gs.util.ResponseDecoder
import com.galtenor.kxqp.ui.repository.Response
import com.galtenor.kxqp.ui.test.bean.TestFeedbackProxyBean
import com.galtenor.kxqp.ui.test.bean.TestProxyBean
import com.galtenor.kxqp.util.NetUtils
import com.galtenor.kxqp.util.ServerUrls
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Repository for proxy data operations
 */
class ProxyRepository private constructor() {

    companion object {
        /**
         * Every caller shares the one instance held by the holder object.
         */
        fun getInstance(): ProxyRepository = ProxyRepositoryHolder.repository
    }

    private object ProxyRepositoryHolder {
        /**
         * A Kotlin object is initialised on first access, so the instance is created lazily when
         * getInstance is first called.
         */
        val repository = ProxyRepository()
    }

    /**
     * Fetch proxy by ID from network
     */
    fun fetchProxyById(context: Context, id: Int): Response<TestProxyBean> {
        try {
            val params = NetUtils.buildCommonParams(context)
            // The id is sent under "ipid" alongside the common parameters.
            params.put("ipid", id)

            // This method uses a fixed host, while fetchFeedbackProxies builds its URL from
            // ServerUrls.API_BASE.
            val host = "https://data.appserver.example/dload/dloadbyid"
            val respString = NetUtils.post(host, params.toString())

            if (respString.isNullOrEmpty()) {
                // A null or empty reply gives the generic ERROR code with no message or exception.
                return Response.error(Response.ERROR)
            }

            // The raw reply must be decoded before it can be parsed as JSON.
            val decodeString = ResponseDecoder.decode(respString, "utf-8")
            val jsonObject = JSONObject(decodeString)
            // optInt yields 0 when "code" is absent, so a reply without a code takes the success
            // branch.
            val code = jsonObject.optInt("code")
            val msg = jsonObject.optString("msg")

            if (code == 0) {
                val data = jsonObject.optJSONObject("data")
                val bean = Gson().fromJson(data.toString(), TestProxyBean::class.java)
                return Response.success(bean)
            } else {
                // The server's own code and message are passed through unchanged.
                return Response.error(code, msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, including malformed JSON or a Gson mapping error, becomes ERROR
            // carrying the exception.
            return Response.error(Response.ERROR, e)
        }
    }

    /**
     * Fetch proxy data from feedback
     */
    fun fetchFeedbackProxies(context: Context, feedbackId: String): Response<TestFeedbackProxyBean> {
        try {
            val params = NetUtils.buildCommonParams(context)
            // The feedback id is sent under "feedbackId".
            params.put("feedbackId", feedbackId)

            val host = ServerUrls.API_BASE + "boost/getfeedbackproxys"
            val respString = NetUtils.post(host, params.toString())

            if (respString.isNullOrEmpty()) {
                return Response.error(Response.ERROR)
            }

            val decodeString = ResponseDecoder.decode(respString, "utf-8")
            val jsonObject = JSONObject(decodeString)
            val code = jsonObject.optInt("code")
            val msg = jsonObject.optString("msg")

            // The envelope is handled the same way as in fetchProxyById, but "data" is mapped to
            // TestFeedbackProxyBean.
            if (code == 0) {
                val data = jsonObject.optJSONObject("data")
                val bean = Gson().fromJson(data.toString(), TestFeedbackProxyBean::class.java)
                return Response.success(bean)
            } else {
                return Response.error(code, msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Response.error(Response.ERROR, e)
        }
    }
}
