/*
 * Decides whether phone quick login is enabled and fetches the user info after an operator login.
 * Both calls use blocking execute() calls on a freshly built API service. The switch is cached in
 * the "sp_quick_login" preferences: isPhoneLoginOpen reads that cache first and only calls
 * fetchPhoneLoginSwitch while nothing has been stored. fetchLoginUserInfo always returns a
 * ResponseData and never throws, and failures are reported through its code and msg.
 */
package app.quicklogin

import android.content.Context
import account.dialog.ApiConfig
import account.dialog.AppLogger
import account.dialog.PrefsHelper
import account.dialog.XorCodec
import com.galtenor.user.account.data.LoginResponse
import com.galtenor.user.account.data.LoginUserInfo
import com.galtenor.user.account.data.ResponseData
import com.google.gson.Gson
import com.galtenor.user.account.network.ApiManager

class QuickLoginRepository {

    companion object {
        fun getInstance() = SingletonHolder.getHelper()
    }

    private object SingletonHolder {
        @JvmField
        val helper: QuickLoginRepository = QuickLoginRepository()

        fun getHelper(): QuickLoginRepository {
            return helper
        }
    }

    /**
     * Returns false on an HTTP error, a null body or data, or any exception; only a real server
     * answer is cached, so a false from a failure is retried on the next call.
     */
    fun fetchPhoneLoginSwitch(context: Context): Boolean {
        val api = ApiManager.getInstance().createApiService(
            context,
            3000L,
            3000L,
            ApiConfig.API_BASE_URL,
        )
        try {
            val response = api.getCommonSwitch("telecomloginSwitch").execute()
            AppLogger.d("QuickLoginRepository", "getCommonSwitch response: $response, body: ${response.body()}")
            if (response.isSuccessful()) {
                val result = response.body()?.data?.let { it.phoneLoginOpen() }
                result?.let { open ->
                    // Cache the switch so later checks can skip the request
                    PrefsHelper.open(context, "sp_quick_login").putString2("sp_key_ql_switch2", open.toString())
                    return open
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Runs a network request on the calling thread when the cache is empty. A cached value is the
     * string form of a Boolean, and toBoolean gives true only for "true", ignoring case.
     */
    fun isPhoneLoginOpen(context: Context): Boolean {
        val switchStr = PrefsHelper.open(context, "sp_quick_login").getString("sp_key_ql_switch2", "")
        return if (switchStr.isNotEmpty()) { switchStr.toBoolean() } else { fetchPhoneLoginSwitch(context) }
    }

    fun fetchLoginUserInfo(
        context: Context,
        opToken: String,
        token: String,
        operator: String,
    ): ResponseData<LoginUserInfo> {
        val api = ApiManager.getInstance().createApiService(
            context,
            6000L,
            6000L,
            ApiConfig.API_BASE_URL,
        )
        val result = ResponseData<LoginUserInfo>()
        try {
            val response = api.getLoginUserInfo(opToken, token, operator).execute()
            if (response.isSuccessful()) {
                // The !! operators throw if the body or its fields are null; the catch below turns
                // that into a message, and code keeps its default.
                result.code = response.body()?.code!!
                result.msg = response.body()?.msg!!
                // Only code 1 carries user data; for any other code, result.data stays unset.
                if (response.body()?.code == 1) {
                    // The data field carries the encoded user info
                    val dataStr = response.body()?.data
                    // The data string is XOR-decoded into JSON text, and Gson then maps that text
                    // to LoginResponse.
                    val decode = XorCodec.xorDecodeToFormat(dataStr, "utf-8")
                    val data = Gson().fromJson(decode, LoginResponse::class.java)
                    result.data = data.mLoginUserInfo
                }
            } else {
                result.code = response.code()
                result.msg = response.message()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception leaves code unchanged and sets msg from the exception, which may be
            // null.
            result.msg = e.message
        }
        return result
    }
}
