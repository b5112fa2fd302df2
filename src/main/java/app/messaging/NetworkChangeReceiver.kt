/*
 * Watches connectivity broadcasts and asks the socket client to resync only when the state turns
 * from disconnected to connected.
 */
package app.messaging

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.android.socket.ZMSocketClient

/**
 * 网路监听
 */
@Suppress("PrivatePropertyName")
internal class NetworkChangeReceiver : BroadcastReceiver() {
    /**
     * Starts as false, so the first broadcast seen while connected triggers a resync.
     */
    private var prevConnected = false

    override fun onReceive(context: Context, intent: Intent) {
        val currConnected = SocketClient.helper.isConnected(context)
        if (prevConnected != currConnected) {
            prevConnected = currConnected
            //产生变化,唤醒Socket
            if (currConnected) {
                //从其他---到连接---速度重连
                ZMSocketClient.syncStatus()
            }
        }
    }
}
