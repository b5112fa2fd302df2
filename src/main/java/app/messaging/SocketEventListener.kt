/*
 * Callbacks for socket events: pushed notifications, connection-state changes with an optional
 * reason, and server-issued commands.
 */
package app.messaging

import com.android.socket.Command
import com.android.socket.NotificationInfo

interface SocketEventListener {
    /**
     * 事件通知
     */
    fun onNotification(n: NotificationInfo)

    /**
     * 连接状态变化
     */
    fun onConnectionState(connected: Boolean, reason: String?)

    /**
     * 由服务端下发的指令
     */
    fun onCommand(command: Command)
}
