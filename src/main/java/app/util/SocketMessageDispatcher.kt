/*
 * Logs and reports each socket message before handing it on, so the report is made even if
 * handling later throws. Commands are reported as push shows, and notifications as arrivals.
 */
package app.util

import android.content.Context
import app.log.Logger
import app.stats3.BiReporter
import com.android.socket.Command
import com.android.socket.NotificationInfo

/**
 * Socket消息分发器。
 * 将 [Command] 和 [NotificationInfo] 上报后，
 * 分别交给 [CommandDispatcher] 和 [PushNotificationHelper] 处理。
 * */
object SocketMessageDispatcher {

    @JvmStatic
    fun dispatchCommand(context: Context, command: Command) {
        Logger.d("SocketMessageDispatcher", "dispatch: $command")
        BiReporter.reportCommandPushShow(command)
        CommandDispatcher.dispatch(context, command)
    }

    @JvmStatic
    fun dispatchNotification(context: Context, notification: NotificationInfo) {
        Logger.d("SocketMessageDispatcher", "dispatch: $notification")
        BiReporter.reportPushArrival(context, notification)
        PushNotificationHelper.showNotification(context, notification)
    }
}
