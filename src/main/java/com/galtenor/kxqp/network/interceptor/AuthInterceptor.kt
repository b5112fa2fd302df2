package com.galtenor.kxqp.network.interceptor

import com.galtenor.kxqp.GankerManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Debug builds' services from HttpApiFactory: sends the device token, as NodeFetchInterceptor does
 * for Api's client, once one is known.
 */
class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = GankerManager.readToken()
        val request = chain.request()
        if (token.isNullOrEmpty()) return chain.proceed(request)
        return chain.proceed(request.newBuilder().addHeader("device-token", token).build())
    }
}
