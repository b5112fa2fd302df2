/*
 * Connects the OPPO/HeyTap push SDK to the PushChannel contract. isSupported checks the device
 * brand or manufacturer, then asks the SDK. register reads the app key and secret from
 * PushMetaData, initialises the SDK and registers with a callback that forwards the outcome. A
 * missing key or secret is reported at once as a failed result, and the SDK is never called.
 * isAvailable returns false in every case.
 */
package com.android.push.oppo

import android.content.Context
import android.os.Build
import com.android.push.core.PushChannel
import com.android.push.core.PushDispatcher
import com.android.push.core.PushMetaData
import com.android.push.core.PushResult
import com.android.push.core.PushType
import com.heytap.msp.push.HeytapPushManager
import java.util.Locale

/**
 * 功能：OPPO推送类
 *
 */
public class OppoPushProvider : PushChannel {

    companion object {
        private const val META_APP_KEY = "OPPO_APP_KEY"
        private const val META_APP_SECRET = "OPPO_APP_SECRET"
    }

    override fun channelName(): String {
        return "oppo"
    }

    override fun register(context: Context, pushType: PushType) {
        val appKey = PushMetaData.getString(context, META_APP_KEY)
        val appSecret = PushMetaData.getString(context, META_APP_SECRET)
        // A blank value is treated like a null one, so an empty meta-data entry also stops here,
        // before the SDK is touched.
        if (appKey.isNullOrBlank() || appSecret.isNullOrBlank()) {
            PushDispatcher.reportResult(context,
                PushResult(
                    "oppo",
                    null,
                    "厂商未上架",
                    "3.4.0"
                )
            )
            return
        }
        HeytapPushManager.init(context, false) //是否开启debug
        // The callback holds the application context, so it does not keep a caller such as an
        // Activity alive.
        val appContext = context.applicationContext
        HeytapPushManager.register(context, appKey, appSecret, OppoCallbackResult(appContext))
    }

    override fun isAvailable(context: Context): Boolean {
        return false
    }

    override fun isSupported(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false
        }
        // 运行在OPPO或者是一加手机上，检查是否接入即可
        val brand = Build.BRAND.lowercase(Locale.ENGLISH)
        val rom = Build.MANUFACTURER.lowercase(Locale.ENGLISH)
        // OnePlus matches only by manufacturer and realme only by brand. Even on a match, the
        // SDK's own support check decides the result.
        if (rom == "oneplus" || rom == "oppo" || brand == "oppo" || brand == "realme") {
            return HeytapPushManager.isSupportPush(context)
        }
        return false
    }
}
