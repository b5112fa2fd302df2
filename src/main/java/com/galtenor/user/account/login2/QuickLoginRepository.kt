/*
 * Reads quick-login settings and user info through blocking Retrofit calls, so callers must run
 * these methods off the main thread. The phone-login switch is fetched from the server and cached
 * as text under sp_key_ql_switch in the sp_quick_login preferences; isPhoneLoginEnabled reads that
 * cache and goes to the network only when nothing is stored. fetchLoginUserInfo posts the token as
 * a form, decodes the returned data string with XorCodec and parses it with Gson. Each method
 * catches exceptions and falls back to false, or to a ResponseData that carries the error. One
 * shared instance is reached through the companion's instance property.
 */
package com.galtenor.user.account.login2

import android.content.Context
import com.galtenor.user.account.data.LoginResponse
import com.galtenor.user.account.data.LoginUserInfo
import com.galtenor.user.account.data.QuickLoginSwitch
import com.galtenor.user.account.data.ResponseData
import com.galtenor.user.account.network.ApiManager
import com.galtenor.user.account.api.ApiService
import com.galtenor.user.account.util.Logger
import com.galtenor.user.account.util.PrefsHelper
import com.galtenor.user.account.util.UrlConfig
import com.galtenor.user.account.util.XorCodec
import com.google.gson.Gson

import okhttp3.FormBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

/**
 * Class: QuickLoginRepository
 * 网络请求放到子线程
 */
class QuickLoginRepository private constructor() {
    /**
     * 获取本机号码一键登陆开关
     */
    fun fetchPhoneLoginSwitch(context: Context):Boolean {
        // A new service is built on each call, here with two 3000L values where fetchLoginUserInfo
        // passes 6000.
        val apiService: ApiService = ApiManager.getInstance().createApiService(
            context,
            3000L, 3000L,
            UrlConfig.API_BASE_URL
        )
        try {
            val call: Call<ResponseData<QuickLoginSwitch>> = apiService.getCommonSwitch("telecomloginSwitch")
            // execute() blocks the calling thread until a response arrives or the call fails.
            val fuaResponse: Response<ResponseData<QuickLoginSwitch>?> = call.execute()
            Logger.logDebug("QuickLoginRepository", "getCommonSwitch response: " + fuaResponse + ", body: " + fuaResponse.body())
            if (fuaResponse.isSuccessful) {
                val rspData = fuaResponse.body()
                // This is null when the body or its data is missing; that case is not cached and
                // returns false.
                val isQuickLoginEnabled = rspData?.data?.phoneLoginOpen()
                if(isQuickLoginEnabled != null){
                    val prefs = PrefsHelper.create(context, "sp_quick_login")
                    // The value is stored as the text "true" or "false", which isPhoneLoginEnabled
                    // parses back with toBoolean.
                    prefs.putString2("sp_key_ql_switch",isQuickLoginEnabled.toString())
                }
                return isQuickLoginEnabled?:false
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }
        // Reached on a non-2xx response or on any exception; nothing is cached then, so the next
        // isPhoneLoginEnabled call fetches again.
        return false
    }
    /**
     * 获取一键登陆开关
     */
    fun isPhoneLoginEnabled(context: Context): Boolean{
        val prefs = PrefsHelper.create(context, "sp_quick_login")
        // The empty default marks a switch that has never been cached.
        val switchJson = prefs.getString("sp_key_ql_switch", "")
        return if(switchJson.isNotEmpty()){
            // toBoolean is true only for "true", ignoring case; any other stored text reads as
            // false.
            switchJson.toBoolean()
        }else{
            // This may block on the network, so the same thread rule applies to this method.
            fetchPhoneLoginSwitch(context)
        }
    }

    /**
     * 通过token获取用户信息
     */
    fun fetchLoginUserInfo(
        context: Context,
        token: String
    ): ResponseData<LoginUserInfo> {
        val apiService = ApiManager.getInstance().createApiService(
            context, 6000, 6000,
            UrlConfig.API_BASE_URL
        )

        val formBodyBuilder = FormBody.Builder()
        formBodyBuilder.add("token", token)
        val requestBody: RequestBody = formBodyBuilder.build()

        // Starts empty and is filled with the server's code and msg, with the HTTP code and
        // message, or with only the exception message.
        val responseData = ResponseData<LoginUserInfo>()
        try {
            val call: Call<ResponseData<String>> = apiService.loginByToken(requestBody)
            val res: Response<ResponseData<String>> = call.execute()
            if (res.isSuccessful) { // success
                val responseStringData: ResponseData<String>? = res.body()
                // On a null body, !! throws; the catch below then returns only the exception's
                // message.
                responseData.code = responseStringData?.code!!
                responseData.msg = responseStringData?.msg!!
                // Only code 1 carries user data; any other code returns code and msg with data
                // left unset.
                if (responseStringData?.code == 1) {
                    val dataStr = XorCodec.xorDecode(responseStringData?.data, "utf-8")
                    val loginUserInfo: LoginResponse = Gson().fromJson(dataStr, LoginResponse::class.java)
                    // Only the nested user info from LoginResponse is kept.
                    responseData.data = loginUserInfo.mLoginUserInfo
                }
            } else {
                // The HTTP status and reason phrase take the place of the server fields, for
                // example 500 with its message.
                responseData.code = res.code()
                responseData.msg = res.message()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any code already set before the failure is kept.
            responseData.msg = e.message
        }
        return responseData
    }

    companion object{
        val instance: QuickLoginRepository
            get() = SingletonHolder.getRepository()
    }

    /**
     * A Kotlin object is initialized on first access, so the single repository is created when
     * instance is first read.
     */
    private object SingletonHolder{
        private val repository = QuickLoginRepository()
        fun getRepository() = repository
    }
}
