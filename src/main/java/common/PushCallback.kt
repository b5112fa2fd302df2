/*
 * Receives push events: a deeplink opened in an activity, a platform registration, and messages
 * that are received, clicked or dismissed. Only onDeeplink and onPlatformRegistered must be
 * implemented. The three message callbacks default to doing nothing.
 */
package common

import android.app.Activity
import android.content.Context
import com.android.push.core.DeeplinkInfo

interface PushCallback {
    fun onDeeplink(activity: Activity, deeplinkInfo: DeeplinkInfo)

    fun onMessageReceived(message: PushMessage) {

    }
    fun onMessageClicked(context: Context, message: PushMessage) {

    }

    fun onPlatformRegistered(context: Context, platform: PushPlatform)

    fun onMessageDismissed(context: Context, message: PushMessage) {

    }
}
