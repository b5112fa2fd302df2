/*
 * An OkHttp interceptor that sends each request to the URL DomainManager.checkUrl gives back. If
 * the call fails with an unknown host or refused connection while the device reports an active
 * network, it asks DomainManager for another domain and retries once. Other IO errors are rethrown
 * unchanged, as are failures while offline and failures of the domain-list or probe endpoints.
 */
package net.obtedex

import android.content.Context
import android.text.TextUtils
import app.info.DeviceInfo
import com.galtenor.kxqp.domain.DomainManager
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import logging.Logger
import okhttp3.Interceptor
import okhttp3.Response

class DomainInterceptor(private val context: Context) : Interceptor {

    /**
     * Resolved on the first intercept call, so building the interceptor does not touch
     * DomainManager.
     */
    private val domainManager: DomainManager by lazy { DomainManager.getInstance(context) }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val originUrl = request.url
        Logger.d(TAG, "originUrl: $originUrl")

        val checkedUrl = domainManager.checkUrl(originUrl.toString())
        // The request is rebuilt only when checkUrl returns a different string; an identical URL
        // keeps the original request.
        if (!TextUtils.equals(checkedUrl, originUrl.toString())) {
            request = request.newBuilder().url(checkedUrl).build()
            Logger.d(TAG, "checkedUrl: $checkedUrl")
        }
        val response: Response?
        try {
            response = chain.proceed(request)
        } catch (e: IOException) {
            // When offline, a different domain cannot help, so the original exception reaches the
            // caller.
            if (!DeviceInfo.isActiveNetworkConnected(context)) {
                throw e
            }
            if (e is UnknownHostException || e is ConnectException) {
                val url = request.url.toString()
                if (url.contains("backup/domain/v1") || url.contains("dm.json")) { //如果是域名获取接口或者dns探测接口失败了，就不必再进行回退处理了
                    throw e
                }
                Logger.d(TAG, "begin fetchAvailableDomain.")
                val fetchedUrl = domainManager.fetchAvailableDomain(url, e.toString())
                Logger.d(TAG, "fetched AvailableDomain: $fetchedUrl")
                // If the fetched URL equals the failed one, a retry would hit the same host, so
                // the error is rethrown.
                if (url == fetchedUrl)
                    throw e
                val newRequest = request.newBuilder().url(fetchedUrl).build()
                // This second proceed is not guarded; any failure here goes straight to the caller
                // without another fallback.
                return chain.proceed(newRequest)
            } else {
                throw e
            }
        }
        return response!!
    }

    companion object {
        private const val TAG = "DomainInterceptor"
    }

}
