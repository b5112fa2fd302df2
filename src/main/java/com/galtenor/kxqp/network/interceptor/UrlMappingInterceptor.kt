/*
 * Rewrites outgoing request URLs in debug builds, using rules read from urlmapping.txt in the
 * app's external files directory. The first request loads the file once, and a ConditionVariable
 * makes every request wait until loading ends, even if reading failed. Each rule key is checked
 * against the request path and then the host, in file order, and the first match decides the new
 * URL. When no rule applies, or outside debug builds, the request goes on unchanged.
 */
package com.galtenor.kxqp.network.interceptor

import android.os.ConditionVariable
import android.util.Log
import buildconfig.AppBuildConfig
import app.AppContextHolder
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

object UrlMappingInterceptor : Interceptor {
    private const val TAG = "UrlMappingInterceptor"
    /**
     * Starts closed, so a request that arrives while another thread is loading blocks until the
     * finally block opens it.
     */
    private val waitInit = ConditionVariable()
    private val initialized = AtomicBoolean(false)

    private val mapping = ConcurrentHashMap<String, String>()
    /**
     * Holds keys in file order, which sets match priority. A key listed twice appears twice here,
     * but the map keeps only its last value.
     */
    private val keys = arrayListOf<String>()
    private fun init() {
        if (initialized.getAndSet(true)) {
            return
        }
        waitInit.close()
        val fileDir = AppContextHolder.getContext().getExternalFilesDir(null)
        try {
            val file = File(fileDir, "urlmapping.txt")
            file.readLines().forEach {
                if (it.isBlank()) {
                    return@forEach
                }
                // Rules are separated by the full-width colon. A line that yields other than two
                // parts is skipped, while ASCII colons inside an http value are left intact.
                val splitResult = it.split("：")
                if (splitResult.size != 2) {
                    return@forEach
                }
                val key = splitResult[0].trim()
                val value = splitResult[1].trim()

                if (key.isBlank() || value.isBlank()) {
                    return@forEach
                }
                keys.add(key)
                mapping[key] = value
            }
        } catch (ex: Exception) {
            Log.e(TAG, "init: $ex")
        } finally {
            waitInit.open()
        }
    }

    /**
     * Returns the rewritten URL or null. The original query and fragment are kept in every branch.
     */
    private fun mapping(originalUrl: String): String? {
        if (keys.isEmpty() || mapping.isEmpty()) {
            return null
        }
        val originalHttpUrl = originalUrl.toHttpUrlOrNull() ?: return null
        val originalHost = originalHttpUrl.host
        val originalPath = originalHttpUrl.encodedPath
        for (key in keys) {
            // On a path match, an http value supplies the scheme, host, port and path. Any other
            // value replaces the whole path and must start with a slash, since OkHttp's
            // encodedPath rejects a path without one.
            if (originalPath.contains(key, true)) {
                val mappingValue = mapping[key] ?: return null
                val mappingRet = if (mappingValue.startsWith("http", true)) {
                    // An unparsable http value ends the search with null instead of trying later
                    // keys.
                    val mappingHttpUrl = mappingValue.toHttpUrlOrNull() ?: return null
                    originalHttpUrl
                        .newBuilder()
                        .scheme(mappingHttpUrl.scheme)
                        .host(mappingHttpUrl.host)
                        .port(mappingHttpUrl.port)
                        .encodedPath(mappingHttpUrl.encodedPath)
                        .build()
                        .toString()
                } else {
                    originalHttpUrl
                        .newBuilder()
                        .encodedPath(mappingValue)
                        .build()
                        .toString()
                }
                return mappingRet
            }
            // A host match keeps the original path. An http value swaps the scheme, host and port,
            // and a value without an explicit port gets the scheme's default port.
            if (originalHost.contains(key, true)) {
                val mappingValue = mapping[key] ?: return null
                val mappingRet = if (mappingValue.startsWith("http", true)) {
                    val mappingHttpUrl = mappingValue.toHttpUrlOrNull() ?: return null
                    originalHttpUrl
                        .newBuilder()
                        .scheme(mappingHttpUrl.scheme)
                        .host(mappingHttpUrl.host)
                        .port(mappingHttpUrl.port)
                        .build()
                        .toString()
                } else {
                    // value is "host" or "host:port"
                    val mappingValueSplit = mappingValue.split(":")
                    val mappingHost = mappingValueSplit[0].trim()
                    // Example: the value hostB:9000 gives host hostB and port 9000, while hostB
                    // alone gives -1, which keeps the original port.
                    val mappingPort = mappingValueSplit.getOrNull(1)?.trim()?.toIntOrNull() ?: -1
                    originalHttpUrl
                        .newBuilder()
                        .host(mappingHost)
                        .apply {
                            if (mappingPort != -1) {
                                port(mappingPort)
                            }
                        }
                        .build()
                        .toString()
                }

                return mappingRet
            }
        }

        return null
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        if (AppBuildConfig.isDebug) {
            // Loads the rules once, on the first debug request. After loading is done, block
            // returns at once.
            init()
            waitInit.block()
            val originUrl = chain.request().url.toString()
            val ret = mapping(originUrl)
            if (ret.isNullOrBlank()) {
                return chain.proceed(chain.request())
            }
            val requestRet = chain
                .request()
                .newBuilder()
                .url(ret)
                .build()

            return chain.proceed(requestRet)
        }

        return chain.proceed(chain.request())
    }
}
