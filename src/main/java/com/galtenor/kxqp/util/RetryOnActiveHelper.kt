/*
 * Re-runs a caller-supplied block on two triggers: each process-wide ON_RESUME from
 * ProcessLifecycleOwner, and each change of the connectivity broadcast from disconnected to
 * connected. register and unregister both switch to the main dispatcher and check the registered
 * flag, so repeated calls add or remove the observer and the receiver only once.
 */
package com.galtenor.kxqp.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [block] again whenever the app comes back to the foreground
 * or the network becomes connected.
 */
class RetryOnActiveHelper(
    private val context: Context,
    private val block: () -> Unit
) : LifecycleEventObserver {
    /**
     * Read and written only inside withContext(Dispatchers.Main), so register and unregister see a
     * consistent value.
     */
    private var registered = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            block.invoke()
        }
    }

    suspend fun register() {
        withContext(Dispatchers.Main) {
            if (!registered) {
                // If the process is already resumed, the lifecycle replays events to the new
                // observer, so block can run right away during register.
                ProcessLifecycleOwner.get().lifecycle.addObserver(this@RetryOnActiveHelper)
                context.registerReceiver(
                    receiver,
                    IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                )
                registered = true
            }
        }
    }

    suspend fun unregister() {
        withContext(Dispatchers.Main) {
            if (registered) {
                ProcessLifecycleOwner.get().lifecycle.removeObserver(this@RetryOnActiveHelper)
                context.unregisterReceiver(receiver)
                registered = false
            }
        }
    }

    /**
     * One receiver instance is kept so that unregisterReceiver gets the same object that was
     * registered.
     */
    private val receiver = ConnectivityReceiver()

    private inner class ConnectivityReceiver : BroadcastReceiver() {
        // Starts false, so the first broadcast reporting a connection runs block; further
        // connected broadcasts do nothing until a disconnected one resets it.
        private var connected = false

        override fun onReceive(context: Context, intent: Intent) {
            val manager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // A missing manager or no active network both count as disconnected.
            val connect = manager?.activeNetworkInfo?.isConnected ?: false
            if (connected != connect) {
                connected = connect
                if (connect) {
                    block.invoke()
                }
            }
        }
    }
}
