/*
 * Bridges the HMS push service to PushDispatcher by wrapping messages as PushMessage objects
 * tagged huawei. Every token result is reported as a PushPlatform. Success sends the token with a
 * null error, and failure sends a null token with the exception message, so both outcomes reach
 * the dispatcher through one call.
 */
package com.android.push.huawei

import android.os.Bundle
import android.util.Log
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import common.PushDispatcher
import common.PushMessage
import common.PushPlatform

class HuaweiPushMessageReceiver : HmsMessageService() {
    override fun onMessageReceived(message: RemoteMessage?) {
        if (message == null) {
            Log.e("HuaweiPush", "onMessageReceived: Received message entity is null!")
            return
        }
        // Messages without a notification part go to onMessageDismissed with the second argument
        // true. Messages that have one go to onMessageReceived.
        if (message.notification == null) {
            PushDispatcher.onMessageDismissed(this, PushMessage("huawei", true).apply {
                messageBody = message.data
            })
        } else {
            PushDispatcher.onMessageReceived(PushMessage("huawei").apply {
                // The notification title is stored in messageId and the body in messageTitle, the
                // same slots the other receivers fill from title and description.
                messageId = message.notification.title
                messageTitle = message.notification.body
                messageBody = message.data
            })
        }
    }

    override fun onNewToken(token: String?) {
        PushDispatcher.onPlatformRegistered(this, PushPlatform("huawei", token, null, "6.12.0.300"))
    }

    override fun onTokenError(error: Exception?) {
        Log.e("HuaweiPush", "onTokenError: $error")
        PushDispatcher.onPlatformRegistered(this, PushPlatform("huawei",null, error?.message, "6.12.0.300"))
    }

    /**
     * The overloads that take extras ignore the Bundle and report exactly what the single-argument
     * versions report.
     */
    override fun onNewToken(token: String?, extras: Bundle?) {
        PushDispatcher.onPlatformRegistered(this, PushPlatform("huawei", token, null, "6.12.0.300"))
    }

    override fun onTokenError(error: Exception?, extras: Bundle?) {
        Log.e("HuaweiPush", "onTokenError: $error - $extras")
        PushDispatcher.onPlatformRegistered(this, PushPlatform("huawei", null,  error?.message, "6.12.0.300"))
    }
}
