/*
 * Receives data messages through the HeyTap compatible callback service and forwards each one to
 * PushDispatcher.onMessageReceived as an oppo PushMessage. Title, description and content become
 * messageId, messageTitle and messageBody.
 */
package com.android.push.oppo

import android.content.Context
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService
import common.PushDispatcher
import common.PushMessage

class OppoCompatiblePushMessageReceiver : CompatibleDataMessageCallbackService() {
    override fun processMessage(context: Context, message: DataMessage) {
        PushDispatcher.onMessageReceived(PushMessage("oppo").apply {
            messageId = message.title
            messageTitle = message.description
            messageBody = message.content
        })
    }
}
