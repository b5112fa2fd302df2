/*
 * Builds a DomainService from a fresh OkHttp client with the given connect and write timeouts in
 * milliseconds and a Retrofit instance that decodes JSON with a default Gson. Nothing is cached,
 * so each call creates a new client and service.
 */
package com.galtenor.kxqp.domain.service

import android.content.Context
import com.galtenor.kxqp.network.interceptor.AuthInterceptor
import com.galtenor.user.account.util.Logger
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Description  ：创建DomainService
 */
object DomainServiceFactory {
    /**
     * 创建DomainService
     */
    fun createService(
        context: Context,
        connectTimeout: Long,
        writeTimeout: Long,
        baseUrl: String
    ): DomainService {
        val okHttpBuilder = OkHttpClient.Builder()
        // AuthInterceptor is attached only while Logger.enabled is true.
        if (Logger.enabled) {
            okHttpBuilder.addInterceptor(AuthInterceptor())
        }
        // No read timeout is set, so OkHttp's default read timeout applies.
        okHttpBuilder
            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
        val gson = GsonBuilder().create()
        // Retrofit requires baseUrl to end in "/", and it throws otherwise. The absolute URL of
        // fetchDomainList ignores baseUrl, while requestBackupDomain's relative path is resolved
        // against it.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpBuilder.build())
            .build()
        return retrofit.create(DomainService::class.java)
    }
}
