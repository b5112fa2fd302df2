/*
 * Maps Xiaomi push callbacks to PushDispatcher. Arrived notifications go to onMessageReceived,
 * clicks go to onMessageClicked, pass-through messages go to onMessageDismissed with the second
 * PushMessage argument true, and register results go to onPlatformRegistered. Each message copies
 * title, description and content into messageId, messageTitle and messageBody. Command results and
 * permission requests are only logged.
 */
package com.android.push.mi

import android.content.Context
import android.util.Log
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import common.PushDispatcher
import common.PushMessage
import common.PushPlatform

class MiPushMessageReceiver : PushMessageReceiver() {
    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        Log.e("MiPush", "onCommandResult: $message")
    }

    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        PushDispatcher.onMessageReceived(PushMessage("xiaomi").apply {
            messageId = message.title
            messageTitle = message.description
            messageBody = message.content
        })
    }

    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        PushDispatcher.onMessageClicked(context, PushMessage("xiaomi").apply {
            messageId = message.title
            messageTitle = message.description
            messageBody = message.content
        })
    }

    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        PushDispatcher.onMessageDismissed(context, PushMessage("xiaomi", true).apply {
            messageId = message.title
            messageTitle = message.description
            messageBody = message.content
        })
    }

    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        // Only the register command is reported. Results of other commands reaching this method
        // are dropped.
        if ("register" == message.command) {
            var token: String? = null
            // A token is taken only when the result code is 0, and only from the first command
            // argument. If the code is nonzero or the arguments are null or empty, token stays
            // null while message.reason is still passed on.
            if (message.resultCode == 0L) {
                val arguments = message.commandArguments
                if (arguments != null && arguments.isNotEmpty()) {
                    token = arguments[0]
                }
            }
            PushDispatcher.onPlatformRegistered(context, PushPlatform("xiaomi", token, message.reason,
                "6.0.1"
            )
            )
        }
    }

    override fun onRequirePermissions(context: Context, permissions: Array<out String>?) {
        Log.e("MiPush", "onRequirePermissions: $permissions")
    }
}
