/*
 * Process-wide entry point for one shared SocketClient. init stores the Application, registers
 * this object as a process lifecycle observer and registers a connectivity-change receiver.
 * connect only records host and port on the client. Each process ON_RESUME then calls syncStatus,
 * which asks the client to connect with the stored Application. Before init has run, syncStatus
 * only logs an error.
 */
package com.android.socket

import android.app.Application
import android.content.IntentFilter
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.messaging.DuplicateMessageGuard
import app.messaging.NetworkChangeReceiver
import app.messaging.NotificationDispatcher
import app.messaging.SocketClient
import app.messaging.SocketEventListener
import app.messaging.SocketMessage

object ZMSocketClient : LifecycleEventObserver {
    private var initialized: Boolean = false
    private var app: Application? = null
    private val manager = SocketClient()

    @JvmStatic
    fun init(app: Application) {
        // Later calls return at once, even with a different Application, so the observer and
        // receiver are registered once.
        if (initialized) return
        this.app = app
        DuplicateMessageGuard.setApplication(app)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        app.registerReceiver(NetworkChangeReceiver(), filter)
        initialized = true
    }

    @JvmStatic
    fun dispatchMessage(message: SocketMessage): Boolean = manager.send(message)

    @JvmStatic
    fun registerCallback(callback: SocketEventListener): ZMSocketClient {
        NotificationDispatcher.setCallback(callback)
        return this
    }

    @JvmStatic
    fun connect(ip: String, port: Int): ZMSocketClient {
        // Invalid values are logged and dropped, so any host and port set earlier stay in place.
        // The call still returns this, so chained calls go on.
        if (ip.isBlank() || port <= 0) {
            Log.e(
                "PushSocketClient",
                "connect: invalidate params ip: $ip port: $port"
            )
            return this
        }
        manager.host = ip
        manager.port = port
        return this
    }

    fun syncStatus() {
        if (app == null) {
            Log.e("PushSocketClient", "syncStatus: app is null")
            return
        }
        manager.connect(app!!)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> syncStatus()
            else -> {}
        }
    }
}
