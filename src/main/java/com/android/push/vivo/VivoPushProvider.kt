/*
 * Connects the vivo push SDK to the PushChannel contract. register reads the app id from
 * PushMetaData, initialises the PushClient and turns push on. The state code from turnOnPush then
 * goes to reportRegisterResult, which forwards only non-zero codes, as failures. A missing id, or
 * any exception during setup, is also reported as a failed PushResult tagged "vivo". isSupported
 * checks the device brand and manufacturer, then the SDK's own support flag. isAvailable returns
 * false.
 */
package com.android.push.vivo

import android.content.Context
import android.os.Build
import android.util.Log
import com.android.push.core.PushChannel
import com.android.push.core.PushDispatcher
import com.android.push.core.PushMetaData
import com.android.push.core.PushResult
import com.android.push.core.PushType
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import java.util.Locale

/**
 * 功能：VIVO推送类
 *
 */
public class VivoPushProvider : PushChannel {

    companion object {
        private const val META_APP_ID = "com.vivo.push.app_id"
    }

    override fun channelName(): String {
        return "vivo"
    }


    override fun register(context: Context, pushType: PushType) {
        // An exception during setup is logged and reported as a failure result.
        try {
            // The empty default sends a missing key down the same blank check as an empty value.
            val appId = PushMetaData.getString(context, META_APP_ID, "")
            if (appId.isNullOrBlank()) {
                PushDispatcher.reportResult(context,
                    PushResult(
                        "vivo",
                        null,
                        "厂商未上架",
                        "4.0.0.0_500"
                    )
                )
                return
            }
            val pushClient = PushClient.getInstance(context)
            pushClient.initialize(PushConfig.Builder().build())
            pushClient.turnOnPush {
                reportRegisterResult(context, it)
            }
        } catch (e: Exception) {
            Log.e("VivoPush", "register: $e")
            PushDispatcher.reportResult(
                context, PushResult("vivo",
                    null,
                    e.toString(),
                    "4.0.0.0_500"
                )
            )
        }
    }


    private fun reportRegisterResult(context: Context, code: Int) {
        Log.e("VivoPush", "register: $code")
        // A zero code sends nothing, so a successful registration produces no PushResult here. Any
        // other code, for example 101, is reported as the string "101" in place of a token.
        if (code == 0) {
            // 注册成功，无需处理
        } else {
            // 注册失败
            PushDispatcher.reportResult(
                context, PushResult("vivo",
                    null,
                    code.toString(),
                    "4.0.0.0_500"
                )
            )
        }
    }


    override fun isAvailable(context: Context): Boolean {
        return false
    }

    override fun isSupported(context: Context): Boolean {
        val brand = Build.BRAND.lowercase(Locale.ENGLISH)
        val rom = Build.MANUFACTURER.lowercase(Locale.ENGLISH)
        // The brand is matched with contains, so any brand string that includes vivo or iqoo
        // passes. The manufacturer must equal vivo exactly.
        if (rom == "vivo" || brand.contains("vivo") || brand.contains("iqoo")) {
            return PushClient.getInstance(context).isSupport
        }
        return false
    }
}
