/*
 * Answers whether the APK sub-channel reported by ApkInfo is 8 or 24, querying ApkInfo again on
 * each call.
 */
package app.util

import android.content.Context
import app.info.ApkInfo

object DeviceModeChecker {

    /**
     * 子渠道为 8
     */
    @JvmStatic
    fun isMode8(context: Context): Boolean {
        return 8 == ApkInfo.getApkSubChannel(context, false)
    }

    /**
     * 子渠道为 24
     */
    @JvmStatic
    fun isMode24(context: Context): Boolean {
        return 24 == ApkInfo.getApkSubChannel(context, false)
    }
}
