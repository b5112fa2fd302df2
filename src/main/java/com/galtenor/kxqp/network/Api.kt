/*
 * Builds one OkHttp client the first time the object is touched and hands out Retrofit services
 * that all share it. Each service is cached under its base URL plus the interface simple name.
 * getAppService and the appService property both resolve to the cached AppService for
 * ApiConfig.API_BASE_DOMAIN. clear only empties the cache, so the next getService builds a new
 * Retrofit instance while the same client stays.
 */
package com.galtenor.kxqp.network

import appcontext.AppContextHolder
import com.galtenor.kxqp.network.interceptor.ParamInterceptor
import com.google.gson.GsonBuilder
import account.dialog.ApiConfig
import net.obtedex.DomainInterceptor
import app.qualavik.NodeFetchInterceptor
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object Api {

    private val serviceMap = ConcurrentHashMap<String, Any>()

    val okHttpClient: OkHttpClient

    @JvmStatic
    fun createEncryptBody(body: String): RequestBody {
        return EncryptBody(body)
    }

    fun clear() {
        serviceMap.clear()
    }

    fun getAppService(): AppService {
        return getService(ApiConfig.API_BASE_DOMAIN, AppService::class.java)
    }

    // The same service for the callers that read it as a property.
    @get:JvmName("appServiceProperty")
    val appService: AppService
        get() = getAppService()

    fun <T> getService(baseUrl: String, service: Class<T>): T {
        // Example: AppService at base B is stored under B followed by "AppService".
        val key = baseUrl + service.simpleName
        if (serviceMap.containsKey(key)) {
            return serviceMap[key] as T
        }
        val t = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(okHttpClient)
            .build()
            .create(service)!!
        serviceMap[key] = t
        return t
    }

    init {
        // Runs on first access to Api, so AppContextHolder must already hold a context by then.
        val context = AppContextHolder.get()

        // Interceptors run in the order added: node fetch first, then parameters, then domain.
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(10000, TimeUnit.MILLISECONDS)
            .writeTimeout(10000, TimeUnit.MILLISECONDS)
            .readTimeout(15000, TimeUnit.MILLISECONDS)
            .addInterceptor(NodeFetchInterceptor())
            .addInterceptor(ParamInterceptor(context))
            .addInterceptor(DomainInterceptor(context))
            .build()
    }
}
