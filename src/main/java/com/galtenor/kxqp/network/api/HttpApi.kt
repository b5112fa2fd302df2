/*
 * Declares the Retrofit endpoints the app calls on its backend, and each method only builds a Call
 * that the caller must run with execute or enqueue. Most replies are parsed into ApiResult with a
 * typed payload, while a few come back as a raw ResponseBody for the caller to read and close.
 * Relative paths resolve against the base URL the instance was built with, and annotations that
 * carry a full URL bypass that base.
 */
package com.galtenor.kxqp.network.api

import com.galtenor.kxqp.RealNameSwitch
import com.galtenor.kxqp.antiaddiction.OssBean
import com.galtenor.kxqp.network.result.ApiResult
import com.galtenor.kxqp.support.oaid.bean.CertData
import com.galtenor.kxqp.ui.data.model.CommonSwitch
import com.galtenor.kxqp.ui.data.model.DeviceBean
import com.galtenor.kxqp.ui.data.model.FloatViewConfig
import com.galtenor.kxqp.ui.data.model.GameOperation
import com.galtenor.kxqp.ui.data.model.PreVipBean
import com.galtenor.kxqp.ui.data.model.RecommendGameList
import com.galtenor.kxqp.ui.data.model.SYBean
import com.galtenor.kxqp.ui.data.model.WXMiniProgramConfig
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface HttpApi {
    /**
     * 设备检查
     */
    @POST("boost/deviceuserinfo")
    fun checkDevice(): Call<ApiResult<DeviceBean>>

    /**
     * 获取配置
     */
    @GET("config/getjsoninfofromkey")
    fun getCommonSwitch(@Query("key") key: String): Call<ApiResult<CommonSwitch>>

    /**
     * The leading slash resolves to the root of the base host, which drops any path the base URL
     * carries.
     */
    @GET("/")
    fun detectDomain(): Call<ResponseBody>

    @GET
    fun getPelriLioList(@Url pelriLioListUrl: String): Call<ResponseBody>

    /**
     * Sends link as a form field, and Retrofit leaves a null link out of the body instead of
     * sending an empty value.
     */
    @FormUrlEncoded
    @POST("boost/config/sslog")
    fun postSslocalLogLink(@Field("link") link:String?):Call<ResponseBody>

    @POST("boost/idoss")
    fun getAliToken(): Call<ApiResult<OssBean>>

    @POST("config/oaidCert")
    fun getOaidCertFromServer():Call<ApiResult<CertData>>

    /**
     * 获取游戏对应的"游戏操作"
     * @param pkgName 包名
     */
    @POST("boost/checkwxgroup")
    fun getGameOperation(@Query("pkgname") pkgName: String):
            Call<ApiResult<GameOperation>>

    @POST("boost/isoddswitch")
    fun getIsOddSwitch(): Call<ApiResult<RealNameSwitch>>

        //获取PreVip信息
    @POST("boost/getprevip")
    fun getPreVip(): Call<ApiResult<PreVipBean>>

    //推荐游戏列表
    @POST("boost/recommendgamelist")
    fun getRecommendGameList(): Call<ApiResult<RecommendGameList>>

    /**
     * 获取微信小程序配置信息
     */
    @POST("private/boostwx/guideconf/info")
    fun getWXMiniProgramConfig(@Body operationBean: RequestBody):
    Call<ApiResult<WXMiniProgramConfig>>


    /**是否加微**/
    @GET("https://api.example/private/workwx/checkuseradd/boost")
    fun hasAddedWeComFriend():Call<ApiResult<SYBean>>


    //获取 悬浮窗呼吸灯配置
    @POST("boost/config/floatpoint")
    fun getFloatViewConfig():
            Call<ApiResult<FloatViewConfig>>

    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * A full URL here overrides the configured base, so this call always goes to that fixed host.
     */
    @POST("http://10.0.1.151:18888/message/pushid")
    fun reportPushIdDebug(@Body body: RequestBody): Call<ApiResult<Any>>

    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    @POST("pushsvc/message/pushid")
    fun reportPushId(@Body body: RequestBody): Call<ApiResult<Any>>
}
