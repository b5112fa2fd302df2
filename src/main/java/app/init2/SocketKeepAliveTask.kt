/*
 * Opens the long-lived socket connection once per process and routes its events. start is guarded
 * by a static flag, as in ManufacturerPushTask. It connects ZMSocketClient, registers
 * SocketCallbacks and then calls init, in that order. SocketCallbacks sends notifications and
 * commands to SocketMessageDispatcher with the application as context, and reports each connection
 * state with its message to BiReporter.
 */
package app.init2

import android.app.Application
import android.util.Log
import app.messaging.SocketEventListener
import app.stats3.BiReporter
import app.util.SocketMessageDispatcher
import com.android.socket.Command
import com.android.socket.NotificationInfo
import com.android.socket.ZMSocketClient

/**
 *  长链保活
 */
class SocketKeepAliveTask(private val application: Application) : BaseInitTask(application, 0) {

    override fun run() {
        SocketKeepAliveTask.start(application)
    }

    companion object {
        private var initialized = false

        private fun isInitialized() = initialized

        @JvmStatic
        private fun setInitialized(v: Boolean) {
            this.initialized = v
        }

        fun start(app: Application) {
            if (isInitialized()) {
                Log.e("ZMSocketClient", "SocketKeepAliveTask: initialized")
                return
            }
            ZMSocketClient.connect("push.example", 8888)
            ZMSocketClient.registerCallback(SocketCallbacks(app))
            ZMSocketClient.init(app)
            // The flag is set only after connect, registerCallback and init all return. An
            // exception in any of them leaves a later start free to try again.
            setInitialized(true)
        }

    }

    /**
     * socket通知
     */
    class SocketCallbacks(private val app: Application) : SocketEventListener {

        override fun onNotification(notification: NotificationInfo) {
            SocketMessageDispatcher.dispatchNotification(app, notification)
        }

        override fun onConnectionState(connected: Boolean, message: String?) {
            BiReporter.reportSocketInitEvent(connected, message)
        }

        override fun onCommand(command: Command) {
            SocketMessageDispatcher.dispatchCommand(app, command)
        }
    }

}
