/*
 * OkHttp interceptor that rewrites each request URL through DomainManager.checkUrl before sending
 * it. If the send fails with UnknownHostException or ConnectException while the device reports an
 * active network, it asks fetchAvailableDomain for a replacement URL and retries once. Every other
 * failure, including one from the retry, reaches the caller.
 */
package com.galtenor.kxqp.domain.interceptor

import android.content.Context
import app.info.DeviceInfo
import com.galtenor.kxqp.domain.DomainManager
import com.galtenor.kxqp.gs.util.LogUtil2
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * Description：校验请求域名，请求失败时切换可用域名重试
 */
class DomainInterceptor(private val context: Context) : Interceptor {

    private var domainManager: DomainManager =
        DomainManager.getInstance(context)

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        val originUrl = originRequest.url
        LogUtil2.d(TAG, "originUrl: $originUrl")
        var checkedUrl =
            domainManager.checkUrl(originUrl.toString())
        var realRequest = originRequest.newBuilder().url(checkedUrl).build()
        LogUtil2.d(TAG, "checkedUrl: $checkedUrl")
        val response: Response
        try {
            response = chain.proceed(realRequest)
        } catch (e: IOException) {
            // With no active network the failure is not blamed on the domain, so the exception is
            // rethrown without a lookup.
            if (!DeviceInfo.isActiveNetworkConnected(context)) {
                throw e
            }
            // server请求域名处理
            if (e is UnknownHostException || e is ConnectException) {
                // The URL actually sent after checkUrl is reported, not originUrl.
                checkedUrl = realRequest.url.toString()
                LogUtil2.d(TAG, "begin fetchAvailableDomain.")
                val availableDomain =
                    domainManager.fetchAvailableDomain(checkedUrl, e.toString())
                LogUtil2.d(TAG, "fetched AvailableDomain: $availableDomain")
                // 避免重试url相同
                if (checkedUrl != availableDomain) {
                    realRequest = realRequest.newBuilder().url(availableDomain).build()
                    // Exceptions from this retry are not caught, which limits each call to one
                    // retry.
                    return chain.proceed(realRequest)
                }
            }
            throw e
        }
        return response
    }

    companion object {
        private const val TAG = "DomainInterceptor"
    }
}
