/*
 * Keeps an estimate of server time from the Date header of a connection to the API root. It stores
 * that time's offset from SystemClock.elapsedRealtime in preferences. init stores the Application
 * and starts one background sync; startSync skips if one is running or serverTime is already
 * known. On failure the cache is cleared and a RetryOnActiveHelper is registered to call startSync
 * again, and a later success unregisters it. getServiceTime adds the stored offset to
 * elapsedRealtime, or falls back to the device clock when none is stored.
 */
package app.util

import account.dialog.ApiConfig
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.util.RetryOnActiveHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.net.HttpURLConnection
import java.net.URL

/**
 * 网络时间，同步
 */
object ServiceTimeSync {

    /**
     * Both flags are written on the IO coroutine and read by startSync callers on other threads,
     * hence volatile.
     */
    @Volatile
    private var syncing: Boolean = false

    @Volatile
    private var serverTime: Long = 0L

    @SuppressLint("StaticFieldLeak")
    var retryHelper: RetryOnActiveHelper? = null

    var applicationContext: Application? = null

    @JvmStatic
    fun cacheServiceTime(context: Context, serviceTime: Long) {
        // A zero or negative time, such as from an absent Date header, removes the cached offset
        // instead of storing it.
        if (serviceTime > 0) {
            val spUtils = SpUtils.getInstance(context, "sp_config")
            // 记录服务器时间与开机时长的差值
            val diff = serviceTime - SystemClock.elapsedRealtime() + 300
            // Example: server time 1,000,000 with elapsedRealtime 400,000 stores 600,300. At
            // elapsedRealtime 500,000, getServiceTime then returns 1,100,300, which includes the
            // fixed 300 added above.
            spUtils.putLong("service_time", diff)
        } else {
            clearServiceTime(context)
        }
    }

    @JvmStatic
    fun clearServiceTime(context: Context) {
        val spUtils = SpUtils.getInstance(context, "sp_config")
        spUtils.remove("service_time")
    }

    @JvmStatic
    fun getServiceTime(context: Context): Long {
        val spUtils = SpUtils.getInstance(context, "sp_config")
        val diff = spUtils.getLong("service_time", -1L)
        // A value of -1 means no offset is stored, and the device wall clock is used instead.
        if (diff == -1L) {
            return System.currentTimeMillis()
        }
        val elapsedRealtime = SystemClock.elapsedRealtime()
        return elapsedRealtime + diff
    }

    @JvmStatic
    fun init(app: Application) {
        applicationContext = app
        startSync(app)
    }

    /**
     * 开始同步服务时间
     */
    private fun startSync(context: Context) {
        // Once serverTime is positive, no further sync runs in this process.
        if (serverTime > 0 || syncing) {
            //只要网络时间在，就不去获取
            return
        }
        syncing = true
        GlobalScope.launch(Dispatchers.IO) {
            try {
                var ex: Exception? = null
                try {
                    val url: URL = URL(ApiConfig.apiRootUrl)
                    val uc = url.openConnection()
                    try {
                        uc.connect()
                        // URLConnection.date is 0 when the response has no Date header. That still
                        // counts as success here, so cacheServiceTime clears the cache and no
                        // retry is scheduled.
                        serverTime = uc.date
                        resumeRetryHelper()
                    } finally {
                        (uc as? HttpURLConnection)?.disconnect()
                    }
                } catch (e1: Exception) {
                    ex = e1
                }
                try {
                    if (ex == null) cacheServiceTime(context, serverTime)
                } catch (e1: Exception) {
                    ex = e1
                }
                if (ex != null) {
                    ex.printStackTrace()
                    Log.e("TimeUtils", "initSystemTime $ex")
                    clearServiceTime(context)
                    runRetryHelper(context)
                }
            } finally {
                // Reset in finally so that a failed or crashed attempt does not block the next
                // startSync from the retry helper.
                syncing = false
            }
        }
    }

    private suspend fun runRetryHelper(context: Context) {
        if (retryHelper == null) {
            // Created once and reused. Its action calls startSync, which the guards above turn
            // into a no-op while a sync is running or after one has succeeded.
            retryHelper = RetryOnActiveHelper(context) {
                startSync(context)
            }
        }
        retryHelper?.register()
    }

    private suspend fun resumeRetryHelper() {
        retryHelper?.unregister()
    }

}
