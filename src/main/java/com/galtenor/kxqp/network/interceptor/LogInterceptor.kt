/*
 * Logs each request's URL before it is sent, then logs the reply's URL, body, elapsed time and
 * headers once the reply arrives.
 */
package com.galtenor.kxqp.network.interceptor

import com.galtenor.kxqp.gs.util.LogUtil2
import logging.Logger
import okhttp3.Interceptor
import okhttp3.Response

class LogInterceptor : Interceptor {

    companion object {
        const val TAG = "ApiLog"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val startTime = System.nanoTime()
        Logger.d(TAG, String.format("发送请求 %s ", request.url))
        val response = chain.proceed(request)
        val endTime = System.nanoTime()
        // peekBody copies at most 1 MiB without consuming the body, so callers can still read it.
        val responseMsg = response.peekBody(1024L * 1024).string()
        // Elapsed nanoseconds divided by 1e6 give milliseconds, so 12,345,678 ns prints as 12.3ms.
        val body = String.format("接收响应: [%s] %n返回json:【%s】 %n%.1fms %n%s",
            response.request.url,
            responseMsg,
            (endTime - startTime) / 1e6,
            response.headers)
        LogUtil2.logChunked(TAG, body)

        return response
    }
}
