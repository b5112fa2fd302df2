/*
 * Forwards every socket event to one registered listener. Events that arrive while no listener is
 * set are dropped.
 */
package app.messaging

import com.android.socket.Command
import com.android.socket.NotificationInfo

/**
 * 消息定点通讯
 */
object NotificationDispatcher : SocketEventListener {

    private var cb: SocketEventListener? = null

    /**
     * 设置回调
     */
    @JvmStatic
    fun setCallback(callback: SocketEventListener) {
        // Replaces any earlier listener; only one is kept.
        cb = callback
    }

    override fun onNotification(notification: NotificationInfo) {
        //消息分发
        cb?.onNotification(notification)
    }

    override fun onConnectionState(connected: Boolean, info: String?) {
        cb?.onConnectionState(connected, info)
    }

    override fun onCommand(command: Command) {
        cb?.onCommand(command)
    }
}
