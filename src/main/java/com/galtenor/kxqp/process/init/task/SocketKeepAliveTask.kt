/*
 * Starts the long-lived socket client once per process, guarded by a companion flag that
 * setInitialized can reset. startSocket connects to a fixed host and port, installs a callback and
 * then initializes the client with the application. Status changes are reported for statistics,
 * notifications are dispatched together with the app context, and commands are dispatched on their
 * own.
 */
package com.galtenor.kxqp.process.init.task

import android.app.Application
import android.util.Log
import com.android.socket.NotificationInfo
import com.android.socket.SocketCallback
import com.android.socket.SocketCommand
import com.android.socket.ZMSocketClient
import com.galtenor.kxqp.statistics.BiAction
import com.galtenor.kxqp.util.SocketMessageDispatcher

/**
 * Socket 长连接初始化任务
 * 
 * 负责初始化 ZMSocket 长连接。
 * 此任务在 uqid 获取成功后触发。
 */
class SocketKeepAliveTask(
    private val app: Application
) : BaseInitTask(app, 0) {
    
    companion object {
        private var initialized = false

        @JvmStatic
        fun setInitialized(value: Boolean) {
            initialized = value
        }

        @JvmStatic
        fun isInitialized(): Boolean = initialized
        
        fun startSocket(app: Application) {
            if (initialized) {
                Log.e("ZMSocketClient", "SocketKeepAliveTask: initialized")
                return
            }
            ZMSocketClient.connect("push.server.example", 8888)
            ZMSocketClient.setCallback(object : SocketCallback {
                override fun onStatus(status: Boolean, message: String?) {
                    BiAction.reportSocketInit(status, message)
                }

                override fun onNotification(notification: NotificationInfo) {
                    SocketMessageDispatcher.dispatch(app, notification)
                }

                override fun onCommand(command: SocketCommand) {
                    SocketMessageDispatcher.dispatchCommand(command)
                }
            })
            ZMSocketClient.initialize(app)
            // Set only after initialize returns, so if any earlier call throws, the guard stays
            // open and a later call retries from connect.
            initialized = true
        }
    }
    
    override fun run() {
        startSocket(app)
    }
}
