/*
 * Declares the ad service's Retrofit endpoints. Each method returns an unexecuted Call that
 * callers enqueue, and its path is resolved against the base URL the service was built with.
 * ApiSeverManager builds it for both its main and its ad base URL. Two overloads share the name
 * pullAdFrequencyConfig: the no-argument GET returns a raw body, and the two-argument POST returns
 * a parsed AdPubBean wrapper.
 */
package com.galtenor.kxqp.network

import com.galtenor.kxqp.avds.bean.AdPubBean
import com.galtenor.kxqp.avds.config.AdToNoAdBean
import com.galtenor.kxqp.splash.bean.ResponseAdConfigData
import com.galtenor.kxqp.splash.bean.ResponseAdConstantData
import com.galtenor.kxqp.splash.bean.ResponseAdJarData
import com.galtenor.kxqp.ui.data.model.ResponseData
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiSeverice {

  /**
   * Retrofit leaves out of the URL any nullable query value, such as support_ad_plat or adAbTest,
   * when it is null.
   */
  @GET("adService/ad/adlist")
  fun getAdConfigList(
    @Query("support_ad_plat") support_ad_plat: String?,
    @Query("product_id") product_id: Int,
    @Query("is_vip") is_vip: Int,
    @Query("supportS2S") supportS2S: Int,
    @Query("support_bidding") support_bidding: String,
    @Query("clientTime") clientTime: String,
    @Query("adAbTest") adAbTest: String?,
    @Query("supportFlag") supportFlag: Int,
    @Query("is_simulator") is_simulator: Int,
    @Query("ad_level") ad_level: Int
  ): Call<ResponseAdConfigData>

  @GET("adService/ad/appConstant")
  fun getAdConstantInfo(): Call<ResponseAdConstantData>

  @GET("ad/adJar")
  fun getAdJarInfo(
    @Query("ad_jar_ver_array") ad_jar_ver_array: String,
    @Query("souce_code_ver") souce_code_ver: Int
  ): Call<ResponseAdJarData>

  @GET("adService/ad/delBtn/v1")
  fun getAdDelBtnBean(
    @Query("adDelBtn") adDelBtn: String?,
    @Query("firstTime") firstTime: Long,
    @Query("firstVer") firstVer: Int,
    @Query("isVipNoAd") isVipNoAd: Int,
    @Query("apiVer") souce_code_ver: Int
  ): Call<ResponseData<AdToNoAdBean>>

  /**
   * Returns the unparsed body, so the caller reads and interprets it itself.
   */
  @GET("adService/ad/autoPubCnt")
  fun getAutoPubCnt(): Call<ResponseBody>

  @GET("adService/ad/appIdList")
  fun pullAdAppIdConfig(): Call<ResponseData<JsonObject>>

  @GET("adService/ad/adPubCnt")
  fun pullAdFrequencyConfig(): Call<ResponseBody>

  @POST("adService/ad/adPubCnt/v1")
  fun pullAdFrequencyConfig(@Query("firstTime") firstTime: Long, @Query("apiVer") apiVer: Int): Call<ResponseData<AdPubBean>>
}
