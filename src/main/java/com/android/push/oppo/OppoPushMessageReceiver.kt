/*
 * Receives HeyTap data messages through DataMessageCallbackService and forwards each one as an
 * oppo PushMessage to PushDispatcher.onMessageReceived. It uses the same field mapping as the
 * compatible receiver.
 */
package com.android.push.oppo

import android.content.Context
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService
import common.PushDispatcher
import common.PushMessage

class OppoPushMessageReceiver : DataMessageCallbackService() {
    override fun processMessage(context: Context, message: DataMessage) {
        PushDispatcher.onMessageReceived(PushMessage("oppo").apply {
            messageId = message.title
            messageTitle = message.description
            messageBody = message.content
        })
    }
}
