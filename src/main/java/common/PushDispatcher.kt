/*
 * A singleton PushCallback that forwards each event to the single callback registered through
 * setCallback. A later setCallback replaces the earlier callback. Until one is set, every event is
 * dropped quietly through the safe calls.
 */
package common

import android.app.Activity
import android.content.Context
import com.android.push.core.DeeplinkInfo

object PushDispatcher : PushCallback {
    private var callback: PushCallback? = null

    @JvmStatic
    fun setCallback(callback: PushCallback) {
        this.callback = callback
    }

    override fun onDeeplink(activity: Activity, deeplinkInfo: DeeplinkInfo) {
        callback?.onDeeplink(activity, deeplinkInfo)
    }

    override fun onMessageReceived(message: PushMessage) {
        callback?.onMessageReceived(message)
    }

    override fun onMessageClicked(context: Context, message: PushMessage) {
        callback?.onMessageClicked(context, message)
    }

    override fun onPlatformRegistered(context: Context, platform: PushPlatform) {
        callback?.onPlatformRegistered(context, platform)
    }

    override fun onMessageDismissed(context: Context, message: PushMessage) {
        callback?.onMessageDismissed(context, message)
    }
}
