/*
 * Queries and submits real-name verification and mirrors the outcome into shared preferences.
 * queryAntiAddiction posts the device and user ids as plain JSON and decodes the data block on
 * code 0. syncRealNameState and verifyRealName send the same ids as an encrypted body through a
 * blocking call on an API service built by ApiManager. Both write a verified flag to
 * sp_total_info, under the account key when a user is logged in and under the device key
 * otherwise. verifyRealName also records a status string in sp_config through setRealNameState.
 */
package app.repository

import android.content.Context
import android.util.Log
import app.info.DeviceInfo
import app.util.NetworkUtils
import app.util.ServerUrls
import com.galtenor.kxqp.antiaddiction.AntiAddictionInfo
import com.galtenor.kxqp.gs.util.GsonUtils
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.network.Api
import com.galtenor.kxqp.ui.repository.Response
import com.google.gson.Gson
import account.dialog.ApiConfig
import account.dialog.UserManager
import com.galtenor.user.account.network.ApiManager
import org.json.JSONObject
import java.util.HashMap

/**
 * 实名认证仓库
 *
 * @description 处理防沉迷状态查询、实名认证提交、实名状态同步
 */
class RealNameRepository {

    private object SingletonHolder {
        private val INSTANCE = RealNameRepository()
        fun getInstance(): RealNameRepository = INSTANCE
    }

    companion object {
        fun getInstance(): RealNameRepository = SingletonHolder.getInstance()
    }

    /**
     * 查询防沉迷信息
     *
     * @param pkg     包名，为空则不传
     * @param context 上下文
     * @return AntiAddictionInfo 防沉迷实体
     */
    fun queryAntiAddiction(pkg: String?, context: Context): Response<AntiAddictionInfo> {
        try {
            val params = JSONObject()
            // pkg is sent only when it is non-empty; aid and rid are always sent.
            if (!pkg.isNullOrEmpty()) {
                params.put("pkg", pkg)
            }
            params.put("aid", DeviceInfo.getDeviceId(context))
            params.put("rid", UserManager.getUserId(context))
            val responseBody = NetworkUtils.postPlain(ServerUrls.ANTI_ADDICTION_URL, params.toString())
            if (responseBody.isNullOrEmpty()) {
                return Response.error(1)
            }
            val jsonObject = JSONObject(responseBody)
            val code = jsonObject.optInt("code")
            val message = jsonObject.optString("msg")
            // Unlike the goods endpoints, success here is code 0, which is also what optInt
            // returns when code is absent, so a body with no code but with a data object decodes
            // as success.
            return if (code == 0) {
                val data = jsonObject.optJSONObject("data")
                Response.success(Gson().fromJson(data.toString(), AntiAddictionInfo::class.java))
            } else {
                Response.error(code, message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Response.error(1, e)
        }
    }

    /**
     * 同步实名状态
     *
     * @param context 上下文
     */
    fun syncRealNameState(context: Context) {
        // The map is built outside the try, so a failure reading the device or user id reaches the
        // caller instead of being logged.
        val map = HashMap<String, String>().apply {
            put("aid", DeviceInfo.getDeviceId(context))
            put("rid", UserManager.getUserId(context))
        }
        try {
            val api = ApiManager.getInstance().createApiService(
                context,
                6000L, 6000L,
                ApiConfig.API_ROOT_URL
            )
            val encrypt = Api.createEncryptBody(GsonUtils.toJson(map) ?: "")
            val result = api.getAdultInfo(encrypt).execute()
            if (result == null) return
            // Nothing is stored when the call is unsuccessful or its data is null, so the
            // previously saved flag stays as it was.
            if (result.isSuccessful()) {
                val response = result.body()
                val realNameInfo = response?.data
                val loginUser = UserManager.isLoggedIn(context)
                // The nested branches write isVerified to whichever key the current login state
                // selects.
                if (realNameInfo != null) {
                    if (realNameInfo.isVerified) {
                        if (loginUser) {
                            SpUtils.getInstance(context, "sp_total_info")
                                .putBoolean("SP_KEY_ACCOUNT_REAL_NAME_STATE", true)
                        } else {
                            SpUtils.getInstance(context, "sp_total_info")
                                .putBoolean("SP_KEY_DEV_REAL_NAME_STATE", true)
                        }
                    } else {
                        if (loginUser) {
                            SpUtils.getInstance(context, "sp_total_info")
                                .putBoolean("SP_KEY_ACCOUNT_REAL_NAME_STATE", false)
                        } else {
                            SpUtils.getInstance(context, "sp_total_info")
                                .putBoolean("SP_KEY_DEV_REAL_NAME_STATE", false)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are only logged; the method returns nothing to report them.
            Log.e("RealNameRepository", Log.getStackTraceString(e))
        }
    }

    /**
     * 提交实名认证
     *
     * @param realName  姓名
     * @param idNumber  身份证号
     * @param imgUrl    图片URL
     * @param context   上下文
     * @return Response<String> 成功时 data 为实名信息JSON
     */
    fun verifyRealName(realName: String, idNumber: String, imgUrl: String, context: Context): Response<String> {
        // success starts false and is set only on a verified reply, so the finally block stores
        // false after any error reply, exception or failed call.
        var success = false
        try {
            val map = HashMap<String, String>().apply {
                put("name", realName)
                put("idCard", idNumber)
                put("img", imgUrl)
                put("aid", DeviceInfo.getDeviceId(context))
                put("rid", UserManager.getUserId(context))
            }
            // Uses API_BASE_URL, whereas syncRealNameState uses API_ROOT_URL.
            val api = ApiManager.getInstance().createApiService(
                context,
                6000L, 6000L,
                ApiConfig.API_BASE_URL
            )
            val encrypt = Api.createEncryptBody(GsonUtils.toJson(map) ?: "")
            val result = api.submitRealName(encrypt).execute()
            return if (result != null && result.isSuccessful() && result.body() != null) {
                val response = result.body()!!
                val code = response.code
                val msg = response.msg
                val info = response.data
                // All three must hold: code 0, non-null data, and realNameSuccess() true;
                // otherwise the server code and msg are returned even though the HTTP call
                // succeeded.
                if (code == 0 && info != null && info.realNameSuccess()) {
                    success = true
                    // The success payload is the Gson JSON serialisation of the response's data
                    // object.
                    Response.success(Gson().toJson(response.data).toString())
                } else {
                    Response.error(code, msg)
                }
            } else {
                // A null result, an unsuccessful call or an empty body maps to error 1.
                Response.error(1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Response.error(1, e)
        } finally {
            // Runs on every exit path, including the exception branch, after the return value has
            // been computed.
            setRealNameState(context, success)
        }
    }

    /**
     * 更新实名认证在 SharedPreferences 中的状态
     */
    private fun setRealNameState(context: Context, success: Boolean) {
        // The two branches differ only in the values written: a boolean through putBoolean to the
        // current holder's key, and a fixed status string through commitString to sp_config.
        if (success) {
            val loginUser = UserManager.isLoggedIn(context)
            if (loginUser) {
                SpUtils.getInstance(context, "sp_total_info")
                    .putBoolean("SP_KEY_ACCOUNT_REAL_NAME_STATE", true)
            } else {
                SpUtils.getInstance(context, "sp_total_info")
                    .putBoolean("SP_KEY_DEV_REAL_NAME_STATE", true)
            }
            // Each branch stores its own fixed status string, replacing any earlier value.
            SpUtils.getInstance(context, "sp_config")
                .commitString("sp_key_real_name_auth_status", "成年人")
        } else {
            val loginUser = UserManager.isLoggedIn(context)
            if (loginUser) {
                SpUtils.getInstance(context, "sp_total_info")
                    .putBoolean("SP_KEY_ACCOUNT_REAL_NAME_STATE", false)
            } else {
                SpUtils.getInstance(context, "sp_total_info")
                    .putBoolean("SP_KEY_DEV_REAL_NAME_STATE", false)
            }
            SpUtils.getInstance(context, "sp_config")
                .commitString("sp_key_real_name_auth_status", "未实名")
        }
    }
}
