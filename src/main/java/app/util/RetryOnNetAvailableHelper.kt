/*
 * Runs a callback each time the connectivity broadcast reports that the active network has gone
 * from disconnected to connected. register and unregister switch to the main thread, so the
 * registered flag is only changed there, and repeated calls to either do nothing. Because
 * lastNetAvailable starts false, the first broadcast that arrives while connected runs block.
 */
package app.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RetryOnNetAvailableHelper(
    private val context: Context,
    private val block: () -> Unit
) {
    private var registered = false
    private val receiver = object : BroadcastReceiver() {
        // Edge state: block fires only on a false-to-true change, so repeated connected broadcasts
        // do not run it again.
        private var lastNetAvailable = false
        override fun onReceive(context: Context, intent: Intent?) {
            val manager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val networkInfo = manager?.activeNetworkInfo
            val isAvailable = networkInfo?.isConnected ?: false
            if (lastNetAvailable != isAvailable) {
                lastNetAvailable = isAvailable
                if (isAvailable) {
                    // Runs on the main thread, since the receiver is registered without a handler.
                    block.invoke()
                }
            }
        }
    }

    suspend fun register() {
        withContext(Dispatchers.Main) {
            // Registering the same receiver twice would deliver every broadcast twice; the flag
            // prevents that.
            if (!registered) {
                context.registerReceiver(
                    receiver, IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION
                    )
                )
                registered = true
            }
        }
    }

    suspend fun unregister() {
        withContext(Dispatchers.Main) {
            // unregisterReceiver throws for a receiver that is not registered, and the flag avoids
            // that call.
            if (registered) {
                context.unregisterReceiver(receiver)
                registered = false
            }
        }
    }
}
