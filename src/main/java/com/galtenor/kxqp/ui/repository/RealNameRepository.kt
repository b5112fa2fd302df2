/*
 * Calls the anti-addiction and real-name services: each call builds a JSON body with the Android
 * ID and rid, posts it, and maps the reply to a Response. Unlike the goods request, both treat
 * code 0 as success. The verification call also stores its outcome in the sp_total_info
 * preferences, under an account key or a device key depending on login status.
 */
package com.galtenor.kxqp.ui.repository

import android.content.Context
import com.galtenor.kxqp.antiaddiction.AntiAddictionInfo
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.util.NetUtils
import com.galtenor.kxqp.util.info.PhoneInfo
import com.galtenor.user.account.util.UserUtil
import com.google.gson.Gson
import org.json.JSONObject

class RealNameRepository {

    private constructor()
    companion object {
        const val TAG = "RealNameRepository"
        val instance: RealNameRepository
            get() = Instance.instance
    }

    // Lazily created holder for the singleton
    private object Instance {
        val instance: RealNameRepository = RealNameRepository()
    }

    /**
     * pkg is sent only when it is non-empty, so a null or empty value gives a request without it.
     * On code 0 the data object is mapped to AntiAddictionInfo, any other code passes its code and
     * message through, and an exception becomes an error carrying it.
     */
    fun getAniAddictionInfo(pkg: String? = null, context: Context): Response<AntiAddictionInfo> {
        try {
            val url = "https://api.service.example/boost/anti-addic"
            val params = JSONObject()
            if (!pkg.isNullOrEmpty()) {
                params.put("pkg", pkg)
            }
            params.put("aid", PhoneInfo.getAndroidId(context))
            params.put("rid", UserUtil.getRid(context))
            val loginRespResult = NetUtils.postNoerpt(url, params.toString())
            if (!loginRespResult.isNullOrEmpty()) {
                val jo = JSONObject(loginRespResult)
                val code = jo.optInt("code")
                val msg = jo.optString("msg")
                return if (code == 0) {
                    val dataJo = jo.optJSONObject("data")
                    val gson = Gson()
                    val entity: AntiAddictionInfo = gson.fromJson(dataJo.toString(), AntiAddictionInfo::class.java)
                    Response.success(entity)
                } else {
                    Response.error(code, msg)
                }
            } else {
                return Response.error(Response.ERROR)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return Response.error(Response.ERROR, e)
        }
    }

    fun requestForRealNameAuthentication(
        realName: String,
        idNumber: String,
        context: Context
    ): Response<String> {
        // Set only once the server answers code 0, so the finally block records false for
        // rejections, empty replies and exceptions alike.
        var isRealNameBySelf = false
        try {
            val url = "https://api.service.example/boost/verify"
            val params = JSONObject()
            params.put("name", realName)
            params.put("idCard", idNumber)
            params.put("aid", PhoneInfo.getAndroidId(context))
            params.put("rid", UserUtil.getRid(context))
            val loginRespResult = NetUtils.postNoerpt(url, params.toString())
            if (!loginRespResult.isNullOrEmpty()) {
                val jo = JSONObject(loginRespResult)
                val code = jo.optInt("code")
                val msg = jo.optString("msg")
                return if (code == 0) {
                    isRealNameBySelf = true
                    val dataJo = jo.optJSONObject("data")
                    // The data object is returned as raw JSON text and is not parsed into a type.
                    Response.success(dataJo.toString())
                } else {
                    Response.error(code, msg)
                }
            } else {
                return Response.error(Response.ERROR)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Response.error(Response.ERROR, e)
        } finally {
            // Store the verification result for the account or, when logged out, for the device
            if (UserUtil.getLoginStatus(context)) {
                SpUtils.getInstance(context, "sp_total_info")
                        .putBoolean("SP_KEY_ACCOUNT_REAL_NAME_STATE", isRealNameBySelf)
            } else {
                SpUtils.getInstance(context, "sp_total_info")
                        .putBoolean("SP_KEY_DEV_REAL_NAME_STATE", isRealNameBySelf)
            }
        }
    }
}
