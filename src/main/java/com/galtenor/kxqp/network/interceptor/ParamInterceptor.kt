/*
 * Adds a JSON Content-Type and a device-user header to each outgoing request. The header is the
 * Base64 of the JSON returned by NetworkUtils.buildPostParams. Both fields are rebuilt on every
 * intercept before the header is attached.
 */
package com.galtenor.kxqp.network.interceptor

import android.content.Context
import android.util.Base64
import account.dialog.AppLogger
import app.util.NetworkUtils
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject
import java.nio.charset.Charset

class ParamInterceptor(val context: Context) : Interceptor {

    companion object {
        const val TAG = "ParamInterceptor"
    }

    private var basicHeader = ""//请求头信息，json的Base64编码
    private var commonHeader: JSONObject? = null

    private fun getHeaderValue(context: Context): JSONObject {
        return NetworkUtils.buildPostParams(context)
    }

    private fun initCommonParam() {

        commonHeader = getHeaderValue(context)
        // NO_WRAP keeps the encoded value on one line, because a line break is not allowed inside
        // an HTTP header value.
        basicHeader = Base64.encodeToString(
            commonHeader.toString().toByteArray(Charset.forName("UTF-8")),
            Base64.NO_WRAP
        )

    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // This must run before the builder reads basicHeader, so the header carries this request's
        // params.
        initCommonParam()

        AppLogger.log(TAG, "intercept/jsonObject:${commonHeader}")
        val builder = request.newBuilder().addHeader("Content-Type","application/json")
            .addHeader("device-user", basicHeader)
        AppLogger.log(TAG, "intercept: basicHeader::${basicHeader}")
        return chain.proceed(builder.build())
    }
}
