/*
 * Builds a Retrofit implementation of HttpApi over an OkHttp client, with timeouts given in
 * milliseconds (15000 by default) and Gson for request and response bodies.
 */
package com.galtenor.kxqp.network.api

import android.content.Context

import com.galtenor.kxqp.domain.interceptor.DomainInterceptor
import com.galtenor.kxqp.network.interceptor.AuthInterceptor
import com.galtenor.kxqp.network.interceptor.ParamInterceptor
import com.galtenor.user.account.util.Logger
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HttpApiFactory {
    fun createService(
        context: Context,
        connectTimeout: Long = 15000,
        writeTimeout: Long = 15000,
        addAuth: Boolean = true,
        baseUrl: String
    )
            : HttpApi {
        // Interceptors run in the order added: AuthInterceptor first, only when both Logger.DEBUG
        // and addAuth are true, then ParamInterceptor, then DomainInterceptor.
        val builder = OkHttpClient.Builder()
            .also {
                if (Logger.DEBUG && addAuth)
                    it.addInterceptor(AuthInterceptor())
            }
            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
            .addInterceptor(ParamInterceptor(context))
            .addInterceptor(DomainInterceptor(context))
            .build()
        // Retrofit's builder throws IllegalArgumentException if baseUrl cannot be parsed as an
        // HTTP URL, or if it has path segments but no trailing slash.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(builder)
            .build()
            .create(HttpApi::class.java)
    }
}
