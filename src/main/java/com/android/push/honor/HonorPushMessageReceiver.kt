/*
 * Bridges the Honor push service to PushDispatcher. Incoming data messages are wrapped as
 * PushMessage objects tagged honor. New tokens are reported as a PushPlatform registration with a
 * fixed SDK version string and a null error.
 */
package com.android.push.honor

import android.util.Log
import com.hihonor.push.sdk.HonorMessageService
import com.hihonor.push.sdk.HonorPushDataMsg
import common.PushDispatcher
import common.PushMessage
import common.PushPlatform

class HonorPushMessageReceiver : HonorMessageService() {
    override fun onMessageReceived(msg: HonorPushDataMsg?) {
        Log.e("HonorPush", "onMessageReceived: $msg")
        if (msg == null) {
            Log.e("HonorPush", "onMessageReceived: Received message entity is null!")
            return
        }
        // Type 0 goes to onMessageDismissed with the second PushMessage argument true. Any other
        // type goes to onMessageReceived.
        if (msg.type == 0) {
            PushDispatcher.onMessageDismissed(this, PushMessage("honor", true).apply {
                messageBody = msg.data
            })
        } else {
            PushDispatcher.onMessageReceived(PushMessage("honor").apply{
                messageBody = msg.data
            })
        }
    }

    override fun onNewToken(token: String?) {
        PushDispatcher.onPlatformRegistered(this, PushPlatform("honor", token, null, "7.0.61.303"))
    }
}
