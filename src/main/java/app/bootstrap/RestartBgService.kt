/*
 * Restarts the background proxy service in the ":bg" process, waiting first for any earlier
 * instance of that process to go away. restoreLastProxyAndSchedule resets the retry counter and
 * picks either the given extras or the last saved proxy settings. It then posts one delayed
 * message on the main-thread handler. handleMessage passes that bundle to restartBgServices, which
 * starts the service through AccelerationManager or, while the old process is still listed,
 * reposts itself a second later. The handler and restartRetryCount are shared by all these paths,
 * so the counter must be reset before a new restart sequence.
 */
package app.bootstrap

import android.app.ForegroundServiceStartNotAllowedException
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import app.collections.ErrorReporter
import app.collections.PreferenceStore
import app.context.AppContextHolder
import app.launch.intercept.AntiDroppingInterceptor
import app.util.ProcessUtil
import proxy.AccelerationManager

object RestartBgService : Handler.Callback {
    private const val TAG = "RestartBgService"
    private const val WHAT_RESTART = 1

    /**
     * Bound to the main looper with this object as callback, so every delayed restart runs
     * handleMessage on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper(), this)
    /**
     * Counts delayed retries across calls; restoreLastProxyAndSchedule sets it back to zero.
     */
    private var restartRetryCount = 0

    fun isBgProcessRunning(): Boolean {
        val list = ProcessUtil.getRunningProcesses(AccelerationManager.getContext())
        list?.let {
            // the background process runs as "<package>:bg"
            for (process in it) {
                if (process.processName == AccelerationManager.getContext().packageName + ":bg") {
                    return true
                }
            }
        }
        return false
    }

    fun restartBgServices(extras: Bundle, force: Boolean = false) {
        val configUrl = extras.getString("configUrl", "")
        val pkg = extras.getString("pkg", "")
        val mock = extras.getBoolean("mock")

        // configUrl and pkg default to empty strings when absent, so a bundle missing either key
        // stops here and starts nothing.
        if (configUrl.isEmpty() || pkg.isEmpty()) {
            Log.e(TAG, "restartBgServices: config or pkg is empty")
            return
        }

        val isProcessRunning = isBgProcessRunning()
        if (isProcessRunning && !force) {
            // wait for the old process to go away, up to three times
            if (restartRetryCount < 3) {
                restartRetryCount++
                val msg = handler.obtainMessage()
                msg.what = WHAT_RESTART
                msg.data = extras
                handler.sendMessageDelayed(msg, 1000)
            } else {
                if (!ErrorReporter.isOk()) {
                    // The forced call skips the process check and starts the service even though
                    // the old process is still listed; the failure line below is logged in both
                    // cases.
                    restartBgServices(extras, true)
                }
                Log.e(TAG, "doRestart: failed after try 3 times")
            }
        } else {
            try {
                AccelerationManager.startService(configUrl, pkg, true, mock)
            } catch (e: Exception) {
                Log.e(TAG, "restartBgServices: start service failed", e)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // On Android 12 and later, a refused foreground service start makes
                    // AntiDroppingInterceptor force its display. Every other exception is only
                    // logged here.
                    if (e is ForegroundServiceStartNotAllowedException) {
                        AntiDroppingInterceptor.forceShowAntiDropping(true)
                    }
                }
            }
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == WHAT_RESTART) {
            val data = msg.data
            restartBgServices(data)
            return true
        }
        return false
    }

    fun restoreLastProxyAndSchedule(extra: Bundle?): Bundle {
        restartRetryCount = 0
        var data = extra
        // without a config url fall back to the last saved proxy info
        if (extra == null || extra.getString("configUrl").isNullOrBlank()) {
            val lastProxyInfo = PreferenceStore.get(AppContextHolder.getContext(), "sp_last_proxy_info")
            data = lastProxyInfo.preferences.run {
                // A missing flag counts as true, so the saved settings are restored unless the
                // flag was stored as false; saved empty values are then rejected by
                // restartBgServices.
                val proxyUse = getBoolean("sp_last_proxy_info_add", true)
                if (proxyUse) {
                    Bundle().also {
                        it.putString("configUrl", getString("sp_last_proxy_info_config_url", ""))
                        it.putString("pkg", getString("sp_last_proxy_info_pkg", ""))
                        it.putBoolean("mock", getBoolean("sp_last_proxy_info_mock", false))
                    }
                } else {
                    null
                }
            }
        }
        // Any restart already pending is removed first, so repeated calls leave a single message
        // one second out.
        data?.let {
            handler.removeMessages(WHAT_RESTART)
            val msg = handler.obtainMessage()
            msg.what = WHAT_RESTART
            msg.data = data
            handler.sendMessageDelayed(msg, 1000)
        }

        // The returned bundle is empty whatever was scheduled.
        return Bundle()
    }

}
