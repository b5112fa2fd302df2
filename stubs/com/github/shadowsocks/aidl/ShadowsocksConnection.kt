/*
 * Stand-in for the VPN core's service connection (outside code): it hands the screen the core's
 * state (stand-in com.github.shadowsocks.bg.VpnService) at once, instead of binding to the core's
 * process, and tells the screen when the core's games change while it is connected.
 */
package com.github.shadowsocks.aidl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.github.shadowsocks.bg.VpnService

interface IShadowsocksService {
    val state: Int
    val profileName: String?
}

class TrafficStats(val txRate: Long = 0, val rxRate: Long = 0, val txTotal: Long = 0, val rxTotal: Long = 0)

class ShadowsocksConnection(private val listenForDeath: Boolean = false) {
    companion object {
        const val STATE_CONNECTED = 2
        const val STATE_STOPPED = 4
    }

    interface Callback {
        fun stateChanged(state: Int, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats) {}
        fun trafficPersisted(profileId: Long) {}
        fun onServiceConnected(service: IShadowsocksService)
        fun onServiceDisconnected() {}
        fun onBinderDied() {}
        fun onVpnRevoked(msg: VpnRevokeMsg?) {}
    }

    private val service = object : IShadowsocksService {
        override val state get() = if (VpnService.connected.isEmpty()) STATE_STOPPED else STATE_CONNECTED
        override val profileName get() = VpnService.connected.keys.lastOrNull()
    }
    private var receiver: BroadcastReceiver? = null

    fun connect(context: Context, callback: Callback) {
        if (receiver != null) return
        receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) =
                callback.stateChanged(service.state, service.profileName, null)
        }
        val filter = IntentFilter(context.packageName + ".act.vpn.connected.info")
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else context.registerReceiver(receiver, filter)
        callback.onServiceConnected(service)
    }

    fun disconnect(context: Context) {
        receiver?.let { context.unregisterReceiver(it) }
        receiver = null
    }
}
