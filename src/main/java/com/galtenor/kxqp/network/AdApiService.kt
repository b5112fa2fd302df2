package com.galtenor.kxqp.network

import b.b.f
import b.b.o
import b.b.t
import b.b_2
import com.galtenor.kxqp.avds.bean.AdPubBean
import com.galtenor.kxqp.avds.config.AdToNoAdBean
import com.galtenor.kxqp.splash.bean.ResponseAdJarData
import com.galtenor.kxqp.ui.data.model.ResponseData
import com.google.gson.JsonObject
import okhttp3.ResponseBody

interface AdApiService {
    @o(a = "adService/ad/adPubCnt/v1")
    fun fetchAdFrequency(
            @t(a = "firstTime") firstTime: Long,
            @t(a = "apiVer") apiVer: Int
    ): b_2<ResponseData<AdPubBean>>

    @f(a = "ad/adJar")
    fun fetchAdJarConfig(
            @t(a = "ad_jar_ver_array") adJarVerArray: String?,
            @t(a = "souce_code_ver") sourceCodeVer: Int
    ): b_2<ResponseAdJarData>

    @f(a = "adService/ad/delBtn/v1")
    fun fetchAdDelBtn(
            @t(a = "adDelBtn") adDelBtn: String,
            @t(a = "firstTime") firstTime: Long,
            @t(a = "firstVer") firstVer1: Int,
            @t(a = "isVipNoAd") isVipNoAd: Int,
            @t(a = "apiVer") apiVer: Int
    ): b_2<ResponseData<AdToNoAdBean>>

    @f(a = "adService/ad/appIdList")
    fun fetchAdAppIdList(): b_2<ResponseData<JsonObject>>

    @f(a = "adService/ad/autoPubCnt")
    fun fetchAutoPubCnt(): b_2<ResponseBody>

    @f(a = "adService/ad/saveImgCnt")
    fun fetchSaveMediaConfig(): b_2<ResponseBody>
}
