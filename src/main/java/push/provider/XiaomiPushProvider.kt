/*
 * Xiaomi PushChannel. initialize reads the app id and key. If either is null or blank, it reports
 * a PushPlatform with a null token to PushDispatcher and returns without registering. Otherwise it
 * calls MiPushClient.registerPush on the main dispatcher. isAvailable decides from manufacturer
 * and brand. getPlatform returns the same name used in the failure report.
 */
package push.provider

import android.content.Context
import android.os.Build
import com.xiaomi.mipush.sdk.MiPushClient
import common.ProcessUtils
import common.PushChannel
import common.PushDispatcher
import common.PushPlatform
import common.Sentinel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * 小米推送平台实现
 *
 * 负责小米推送的初始化
 */
class XiaomiPushProvider : PushChannel {

    companion object {
        private const val KEY_MI_APP_ID = "MI_APP_ID"
        private const val KEY_MI_APP_KEY = "MI_APP_KEY"
    }

    /**
     * 初始化小米推送平台
     * 读取MI_APP_ID和MI_APP_KEY，缺失时上报注册结果
     */
    override suspend fun initialize(context: Context, sentinel: Sentinel) {
        val appId = ProcessUtils.getMetaDataValueWithPrefix(context, KEY_MI_APP_ID)
        val appKey = ProcessUtils.getMetaDataValueWithPrefix(context, KEY_MI_APP_KEY)
        // A blank value such as "  " counts as missing, the same as null.
        if (appId.isNullOrBlank() || appKey.isNullOrBlank()) {
            PushDispatcher.onPlatformRegistered(context, 
                PushPlatform(
                    name = "xiaomi",
                    token = null,
                    reason = "厂商未上架",
                    version = "6.0.1"
                ))
            return
        }
        // withContext suspends the caller until registerPush returns, then resumes on the caller's
        // dispatcher.
        withContext(Dispatchers.Main) {
            // 在主线程注册
            MiPushClient.registerPush(context.applicationContext , appId, appKey)
        }
    }

    override fun isSupported(context: Context): Boolean {
        return false
    }

    /**
     * 检查是否为小米设备
     */
    override fun isAvailable(context: Context): Boolean {
        // 检查设备是否为小米设备
        val brand = Build.BRAND.lowercase(Locale.ENGLISH)
        // Lowercasing with Locale.ENGLISH keeps the match independent of device locale. A BRAND of
        // "Redmi" becomes "redmi" and matches, as does a MANUFACTURER of "Xiaomi".
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ENGLISH)
        return manufacturer == "xiaomi" || brand.contains("xiaomi") || brand.contains("redmi")
    }

    /**
     * 获取平台标识
     */
    override fun getPlatform(): String {
        return "xiaomi"
    }
}
