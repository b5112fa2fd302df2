/*
 * Turns vivo push callbacks into PushDispatcher calls. Foreground arrivals become received
 * messages, clicks become clicked messages, and a registration ID becomes a PushPlatform with no
 * error. Null messages are logged and dropped before any dispatch.
 */
package com.android.push.vivo

import android.content.Context
import android.util.Log
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import common.PushDispatcher
import common.PushMessage
import common.PushPlatform

class VivoPushMessageReceiver : OpenClientPushMessageReceiver() {
    override fun onForegroundMessageArrived(msg: UPSNotificationMessage?) {
        Log.e("VivoPush", "onForegroundMessageArrived: $msg")
        if (msg==null){
            Log.e("VivoPush", "onForegroundMessageArrived: message is null!")
            return
        }
        // Foreground arrivals pass true as the second PushMessage argument, unlike clicks.
        // skipContent is carried as the body.
        PushDispatcher.onMessageReceived(PushMessage("vivo",true).apply {
            messageId = msg.title
            messageTitle = msg.content
            messageBody = msg.skipContent
        })
    }

    override fun onNotificationMessageClicked(context: Context, msg: UPSNotificationMessage?) {
        if (msg==null){
            Log.e("VivoPush", "onNotificationMessageClicked: message is null!")
            return
        }
        PushDispatcher.onMessageClicked(context,PushMessage("vivo").apply {
            messageId = msg.title
            messageTitle = msg.content
            messageBody = msg.skipContent
        })
    }

    override fun onReceiveRegId(context: Context, regId: String?) {
        // A null regId is still reported, with a null error and a fixed SDK version string.
        PushDispatcher.onPlatformRegistered(context, PushPlatform("vivo", regId, null, "4.0.0.0_500"))
    }
}
