package com.android.socket

/**
 * Single forwarding point for socket events. Each SocketCallback method passes straight to the
 * callback set most recently. Events that arrive before setCallback is called are dropped.
 */
internal object CallbackDispatcher : SocketCallback {
    private var callback: SocketCallback? = null

    @JvmStatic
    fun setCallback(callback: SocketCallback) {
        this.callback = callback
    }

    override fun onStatus(connected: Boolean, message: String?) {
        callback?.onStatus(connected, message)
    }

    override fun onNotification(notification: NotificationInfo) {
        callback?.onNotification(notification)
    }

    override fun onCommand(command: Command) {
        callback?.onCommand(command)
    }
}
