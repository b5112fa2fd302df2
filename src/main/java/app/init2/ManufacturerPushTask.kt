/*
 * Starts the vendor push SDKs once per process and links their callbacks to the socket and to
 * analytics. run delegates to the companion's start, where a static flag makes repeated calls only
 * log and return. PushRegisterListener sends each registered push platform over ZMSocketClient as
 * a "notification" message, with the user's uqid and the package name. It also reports the
 * platform to BiReporter and passes deeplinks to DeeplinkNavigator.
 */
package app.init2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import account.dialog.UserManager
import app.log.Logger
import app.messaging.SocketMessage
import app.push2.ZMPush
import app.stats3.BiReporter
import app.util.DeeplinkNavigator
import com.android.push.core.DeeplinkInfo
import com.android.socket.ZMSocketClient
import common.PushCallback
import common.PushMessage
import common.PushPlatform

/**
 * description: 	调起各厂商推送SDK
 */
class ManufacturerPushTask(private val application: Application) : BaseInitTask(application, 0) {

    override fun run() {
        ManufacturerPushTask.start(application)
    }

    companion object {
        private var initialized = false

        fun isInitialized() = initialized

        @JvmStatic
        private fun setInitialized(v: Boolean) {
            this.initialized = v
        }

        fun start(app: Application) {
            if (isInitialized()) {
                Log.e("ZMPush", "ManufacturerPushTask: initialized")
                return
            }
            // The callback is installed before register, so platform registrations reach
            // PushRegisterListener. The flag is set only after register returns.
            ZMPush.init(PushRegisterListener(app))
            ZMPush.register(app)
            setInitialized(true)
        }
    }

    class PushRegisterListener(private val app: Application) : PushCallback {
        override fun onPlatformRegistered(context: Context, platform: PushPlatform) {
            Logger.d("ZMPush", "onRegisterResult: $platform")
            val uqId = UserManager.getUqid(context)
            val msgBody = PushMessage.buildRequestJson(uqId, app.packageName, platform)
            ZMSocketClient.dispatchMessage(
                SocketMessage("notification", msgBody)
            )
            BiReporter.reportPushInitEvent(uqId, platform)
        }

        override fun onDeeplink(activity: Activity, deeplinkInfo: DeeplinkInfo) {
            DeeplinkNavigator.navigate(activity, deeplinkInfo)
        }

    }
}
