/*
 * Returns an HttpApi for the given base URL by passing that URL and the interface class to
 * Api.getService.
 */
package com.galtenor.kxqp.network.api

import android.content.Context
import com.galtenor.kxqp.network.Api

object HttpApiManager {

    fun getHttpApi(
        context: Context,
        connectTimeout: Long = 15000L,
        readTimeout: Long = 15000L,
        retryOnFailure: Boolean = true,
        baseUrl: String
    ): HttpApi {
        return Api.getService(baseUrl,HttpApi::class.java)
    }
}
