/*
 * Connects the Honor push SDK to the shared PushChannel contract. initialize reads an app id
 * through ProcessUtils. When the id is present, it initializes HonorPushClient. When the id is
 * missing, it hands a placeholder PushPlatform to PushDispatcher and returns without touching the
 * SDK.
 */
package push.honor

import android.content.Context
import com.hihonor.push.sdk.HonorPushClient
import common.ProcessUtils
import common.PushChannel
import common.PushDispatcher
import common.PushPlatform
import common.Sentinel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.text.TextUtils as StringUtils

class HonorPushProvider : PushChannel {
    override fun getPlatform(): String {
        return "honor"
    }

    override suspend fun initialize(
        context: Context,
        sentinel: Sentinel
    ) {
        val appId = readAppId(context)

        // Without an app id the platform is reported as not set up
        if (appId == null || StringUtils.isEmpty(appId)) {
            val platform = PushPlatform(
                "honor",
                null,
                "厂商未上架",
                "7.0.61.303"
            )
            PushDispatcher.onPlatformRegistered(context, platform)
            return
        }

        // The SDK init call runs on Dispatchers.Main, so initialize suspends until that call
        // returns, whichever dispatcher the caller uses.
        withContext(Dispatchers.Main) {
            HonorPushClient.getInstance().init(context, true)
        }
    }

    /**
     * isSupported and isAvailable always agree, because both ask the Honor client whether this
     * device supports its push.
     */
    override fun isSupported(context: Context): Boolean {
        return isAvailable(context)
    }

    override fun isAvailable(context: Context): Boolean {
        return HonorPushClient.getInstance().checkSupportHonorPush(context)
    }

    fun readAppId(context: Context): String? {
        return ProcessUtils.getMetaDataValueWithPrefix(context, "com.hihonor.push.app_id", "")
    }

    companion object
}
