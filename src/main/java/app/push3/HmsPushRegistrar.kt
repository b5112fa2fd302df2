/*
 * Registers for push through the HMS SDK. initialize reads an app id via
 * getMetaDataValueWithPrefix, requests a token from HmsInstanceId, and reports the outcome to
 * PushDispatcher as a PushPlatform. A report is sent in each of three cases: app id missing, token
 * obtained, or exception thrown. isSupported delegates to isAvailable, which checks the device
 * manufacturer string first and then the HMS availability code.
 */
package app.push3

import android.content.Context
import android.os.Build
import android.util.Log
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.api.HuaweiMobileServicesUtil
import common.PushChannel
import common.PushDispatcher
import common.PushPlatform
import common.Sentinel
import common.ProcessUtils.getMetaDataValueWithPrefix
import java.util.Locale

class HmsPushRegistrar : PushChannel {
    override suspend fun initialize(context: Context, sentinel: Sentinel) {
        try {
            val appId = getAppId(context)
            // Without an app id no token is requested, but the dispatcher still receives a
            // platform with a null token so the outcome is reported.
            if (appId.isNullOrBlank()) {
                val platform = PushPlatform(
                        "",
                        null,
                        "",
                        ""
                )
                PushDispatcher.onPlatformRegistered(context, platform)
                return
            }
            val token = HmsInstanceId.getInstance(context).getToken(appId, "")
            // The token goes in the second slot with null in the third; the catch below instead
            // puts null second and the exception message third.
            val platform = PushPlatform(
                    "",
                    token,
                    null,
                    ""
            )
            PushDispatcher.onPlatformRegistered(context, platform)
            // 不在日志中输出推送 token 本身
            Log.e(TAG, "register: " + if (token.isNullOrEmpty()) "empty token" else "token received")
        } catch (e: Exception) {
            // Exceptions from reading meta-data or fetching the token are reported and logged here
            // rather than passed on to the caller.
            val platform = PushPlatform("", null, e.message, "")
            PushDispatcher.onPlatformRegistered(context, platform)
            Log.e(TAG, "register: $e")
        }
    }

    override fun isSupported(context: Context): Boolean {
        return isAvailable(context)
    }

    override fun isAvailable(context: Context): Boolean {
        val brand = Build.MANUFACTURER.lowercase(Locale.ENGLISH)
        if (brand != ""){
            return false
        }
        val errorCode = HuaweiMobileServicesUtil.isHuaweiMobileServicesAvailable(context)
        // Only 0 is treated as available; any other code is logged and makes the channel
        // unavailable.
        if (errorCode != 0){
            Log.e(TAG, "华为推送不可用 ErrorCode = $errorCode")
            return false
        }
        return true
    }

    /**
     * A null or blank return makes initialize skip the token request.
     */
    fun getAppId(context: Context): String? {
        return getMetaDataValueWithPrefix(
                context,
                "",
                "appid="
        )
    }

    override fun getPlatform(): String = ""

    companion object{
        private const val TAG = ""
    }
}
