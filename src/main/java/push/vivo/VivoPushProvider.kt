/*
 * A vivo push channel that reads the app id from manifest metadata and, when one is present,
 * initializes PushClient and turns push on from the main thread. Results go to PushDispatcher with
 * a null token in three cases: a missing id, a nonzero turnOnPush result and any exception thrown
 * during setup. A zero result is not reported here.
 */
package push.vivo

import android.content.Context
import android.os.Build
import android.util.Log
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import common.PushChannel
import common.PushDispatcher
import common.PushPlatform
import common.ProcessUtils
import common.Sentinel
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VivoPushProvider : PushChannel {

    override fun getPlatform(): String = "vivo"

    override suspend fun initialize(context: Context, statsLogger: Sentinel) {
        try {
            val appId = ProcessUtils.getMetaDataValueWithPrefix(context, "com.vivo.push.app_id", "")
            // A null or blank id skips PushClient entirely and reports a fixed status text.
            if (appId == null || appId.isBlank()) {
                PushDispatcher.onPlatformRegistered(
                    context, PushPlatform("vivo", null, "厂商未上架", SDK_VERSION))
                return
            }

            withContext(Dispatchers.Main) {
                PushClient.getInstance(context).initialize(PushConfig.Builder().build())
                // The callback's value 0 is taken as success; a value such as 101 is reported with
                // the code text "101".
                PushClient.getInstance(context).turnOnPush {
                    Log.e(TAG, "register: $it")
                    if (it != 0) {
                        PushDispatcher.onPlatformRegistered(context,
                            PushPlatform("vivo", null, it.toString(), SDK_VERSION))
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions from setup are logged and reported, not propagated to the caller.
            Log.e(TAG, "register: $e")
            PushDispatcher.onPlatformRegistered(context,
                PushPlatform("vivo", null, e.toString(), SDK_VERSION))
        }
    }

    /**
     * A fixed false, whatever the device.
     */
    override fun isSupported(context: Context) = false

    override fun isAvailable(context: Context): Boolean {
        val brand = Build.BRAND.lowercase(Locale.ENGLISH)
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ENGLISH)
        // The brand is matched by substring, so any brand containing "vivo" or "iqoo" qualifies,
        // while the manufacturer must equal "vivo" exactly.
        return (manufacturer == "vivo" || brand.contains("vivo") || brand.contains("iqoo"))
                && PushClient.getInstance(context).isSupport
    }

    companion object {
        private const val TAG = "VivoPush"
        private const val SDK_VERSION = "4.0.0.0_500"
    }
}
