/*
 * Declares the Retrofit endpoints for ad configuration. Each method only builds a Call, and no
 * request is sent until the caller executes or enqueues it. The four typed methods are parsed into
 * ResponseData or ResponseAdJarData by the converter on the Retrofit instance. The two
 * ResponseBody methods return raw bytes that their callback must read itself, and the callbacks
 * beside this interface accept exactly these Call types.
 */
package com.galtenor.kxqp.network

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.Call
import com.galtenor.kxqp.avds.bean.AdPubBean
import com.galtenor.kxqp.avds.config.AdToNoAdBean
import com.galtenor.kxqp.splash.bean.ResponseAdJarData
import com.galtenor.kxqp.ui.data.model.ResponseData
import com.google.gson.JsonObject
import okhttp3.ResponseBody

interface AdApiService {
    /**
     * Although this is a POST, both values travel in the URL query string and no request body is
     * sent.
     */
    @POST("adService/ad/adPubCnt/v1")
    fun fetchAdFrequency(
            @Query("firstTime") firstTime: Long,
            @Query("apiVer") apiVer: Int
    ): Call<ResponseData<AdPubBean>>

    /**
     * adJarVerArray is nullable, and Retrofit leaves out a query parameter whose value is null;
     * the key souce_code_ver is sent exactly as spelled.
     */
    @GET("ad/adJar")
    fun fetchAdJarConfig(
            @Query("ad_jar_ver_array") adJarVerArray: String?,
            @Query("souce_code_ver") sourceCodeVer: Int
    ): Call<ResponseAdJarData>

    @GET("adService/ad/delBtn/v1")
    fun fetchAdDelBtn(
            @Query("adDelBtn") adDelBtn: String,
            @Query("firstTime") firstTime: Long,
            @Query("firstVer") firstVer1: Int,
            @Query("isVipNoAd") isVipNoAd: Int,
            @Query("apiVer") apiVer: Int
    ): Call<ResponseData<AdToNoAdBean>>

    @GET("adService/ad/appIdList")
    fun fetchAdAppIdList(): Call<ResponseData<JsonObject>>

    @GET("adService/ad/autoPubCnt")
    fun fetchAutoPubCnt(): Call<ResponseBody>

    @GET("adService/ad/saveImgCnt")
    fun fetchSaveMediaConfig(): Call<ResponseBody>
}
