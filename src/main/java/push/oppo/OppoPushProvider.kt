/*
 * An OPPO push channel that counts as available only on matching device makers whose SDK reports
 * push support. Initialization reads the app key and secret from manifest metadata, then
 * initializes HeytapPushManager and registers with it on the main thread. OppoPushCallback later
 * reports the token. When the credentials are missing, the SDK is never touched and the result
 * goes straight to PushDispatcher with a null token.
 */
package push.oppo

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import com.heytap.msp.push.HeytapPushManager
import common.PushChannel
import common.PushDispatcher
import common.PushPlatform
import common.ProcessUtils
import common.Sentinel
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OppoPushProvider : PushChannel {

    override fun getPlatform(): String = "oppo"

    override suspend fun initialize(context: Context, statsLogger: Sentinel) {
        val appKey = ProcessUtils.getMetaDataValueWithPrefix(context, "OPPO_APP_KEY")
        val appSecret = ProcessUtils.getMetaDataValueWithPrefix(context, "OPPO_APP_SECRET")
        // A null or blank key or secret skips SDK setup; the dispatcher gets a fixed status text
        // instead of a numeric code.
        if (appKey == null || appKey.isBlank()
            || appSecret == null || appSecret.isBlank()
        ) {
            PushDispatcher.onPlatformRegistered(
                context,
                PushPlatform(
                    "oppo", null, "厂商未上架", SDK_VERSION
                )
            )
            return
        }
        // The SDK calls run on the main dispatcher; initialize resumes once register returns,
        // before the callback has necessarily fired.
        withContext(Dispatchers.Main) {
            HeytapPushManager.init(context, false)

            HeytapPushManager.register(context, appKey, appSecret,
                OppoPushCallback(context.applicationContext))
        }
    }

    /**
     * A fixed false, whatever the device.
     */
    override fun isSupported(context: Context): Boolean = false

    @SuppressLint("ObsoleteSdkInt")
    override fun isAvailable(context: Context): Boolean {
        val brand = Build.BRAND.lowercase(Locale.ENGLISH)
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ENGLISH)
        // Manufacturer OnePlus or OPPO, or brand OPPO or realme, qualifies, but the SDK's own
        // support check must pass as well.
        return (manufacturer == "oneplus" || manufacturer == "oppo" || brand == "oppo" || brand == "realme")
                && HeytapPushManager.isSupportPush(context)
    }

    companion object {
        const val TAG = "OppoPush"
        const val SDK_VERSION = "3.4.0"
    }

}
