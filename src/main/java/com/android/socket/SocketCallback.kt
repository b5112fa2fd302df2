package com.android.socket

/**
 * Events a socket client delivers: connection status changes, notifications and commands.
 */
public interface SocketCallback {
    public fun onStatus(connected: Boolean, message: String?)
    public fun onNotification(notification: NotificationInfo)
    public fun onCommand(command: Command)
}
