/*
 * Wraps a VivoPushMessageReceiver so that one object can be registered both as an Android
 * BroadcastReceiver and as the vivo PushMessageCallback. Every method forwards its arguments
 * unchanged to the wrapped receiver and returns its result where there is one. The only condition
 * is in onReceive, where broadcasts reach the receiver only when ZMPush reports vivo as the
 * current brand. All other callbacks are forwarded whatever the brand.
 */
package com.android.push.vivo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.push2.ZMPush as PushSdk
import com.vivo.push.model.NotifyArriveCallbackByUser
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.model.UnvarnishedMessage
import com.vivo.push.sdk.PushMessageCallback

/**
 * receiver defaults to a new instance but can be passed in. Because it is a JvmField, Java callers
 * read the field directly instead of through a getter.
 */
class VivoPushMessageReceiverProxy(@JvmField val receiver: VivoPushMessageReceiver = VivoPushMessageReceiver()) : BroadcastReceiver(),
    PushMessageCallback {
    override fun onAppInstallCompleteShowMsg(message: String?) {
        receiver.onAppInstallCompleteShowMsg(message)
    }

    override fun onBind(context: Context, code: Int, requestId: String?) {
        // VivoPushMessageReceiver overrides only onForegroundMessageArrived,
        // onNotificationMessageClicked and onReceiveRegId. So this method and the alias, tag, log,
        // publish, transmission and unbind callbacks run OpenClientPushMessageReceiver's
        // implementations.
        receiver.onBind(context, code, requestId)
    }

    override fun onDelAlias(
        context: Context,
        code: Int,
        successList: List<String>?,
        failList: List<String>?,
        requestId: String?
    ) {
        receiver.onDelAlias(context, code, successList, failList, requestId)
    }

    override fun onDelTags(
        context: Context,
        code: Int,
        successList: List<String>?,
        failList: List<String>?,
        requestId: String?
    ) {
        receiver.onDelTags(context, code, successList, failList, requestId)
    }

    override fun onForegroundMessageArrived(message: UPSNotificationMessage?) {
        receiver.onForegroundMessageArrived(message)
    }

    override fun onListTags(context: Context, code: Int, tags: List<String>?, requestId: String?) {
        receiver.onListTags(context, code, tags, requestId)
    }

    override fun onLog(context: Context, tag: String?, level: Int, message: Boolean) {
        receiver.onLog(context, tag, level, message)
    }

    override fun onNotificationMessageArrived(context: Context, message: UPSNotificationMessage?): NotifyArriveCallbackByUser? {
        // The NotifyArriveCallbackByUser returned by the wrapped receiver, null included, is
        // handed back to the caller unchanged.
        return receiver.onNotificationMessageArrived(context, message)
    }

    override fun onNotificationMessageClicked(context: Context, msg: UPSNotificationMessage?) {
        receiver.onNotificationMessageClicked(context, msg)
    }

    override fun onPublish(context: Context, code: Int, requestId: String?) {
        receiver.onPublish(context, code, requestId)
    }

    // Forwards the broadcast only when vivo is the active push brand.
    override fun onReceive(context: Context, intent: Intent?) {
        // The match is an exact, case-sensitive string comparison. Any other brand, or null, drops
        // the intent without logging.
        if(PushSdk.currentBrand() == "vivo"){
            receiver.onReceive(context, intent)
        }
    }

    override fun onReceiveRegId(context: Context, regid: String?) {
        receiver.onReceiveRegId(context, regid)
    }

    override fun onSetAlias(
        context: Context,
        code: Int,
        successList: List<String>?,
        failList: List<String>?,
        requestId: String?
    ) {
        receiver.onSetAlias(context, code, successList, failList, requestId)
    }

    override fun onSetTags(
        context: Context,
        code: Int,
        successList: List<String>?,
        failList: List<String>?,
        requestId: String?
    ) {
        receiver.onSetTags(context, code, successList, failList, requestId)
    }

    override fun onTransmissionMessage(context: Context, message: UnvarnishedMessage?) {
        receiver.onTransmissionMessage(context, message)
    }

    override fun onTransmissionMessageExpired(message: UnvarnishedMessage?) {
        receiver.onTransmissionMessageExpired(message)
    }

    override fun onUnBind(context: Context, code: Int, requestId: String?) {
        receiver.onUnBind(context, code, requestId)
    }

    override fun isAllowNet(context: Context): Boolean {
        // The network permission answer also comes entirely from the wrapped receiver.
        return receiver.isAllowNet(context)
    }
}
