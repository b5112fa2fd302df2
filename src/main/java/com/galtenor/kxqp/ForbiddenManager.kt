/*
 * Asks the server whether the app is blocked and, while a block lasts, shows a blocking screen for
 * the time left. init registers this object with BiSdk for device-id callbacks and with the
 * process lifecycle. Once a device id is known, each id callback and each return to the foreground
 * calls checkIfNeeded. That call runs on the IO dispatcher and either reuses a block that is still
 * running or asks the server. If the request fails, it registers a helper that calls checkIfNeeded
 * again.
 */
package com.galtenor.kxqp

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.bisdk.BiSdk
import app.stats3.EmptyListenerAdapter
import app.util.RetryOnNetAvailableHelper
import com.galtenor.kxqp.network.Api
import com.galtenor.kxqp.ui.ForbiddenActivity
import com.galtenor.kxqp.ui.MainActivity
import com.google.gson.annotations.SerializedName
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ForbiddenManager : EmptyListenerAdapter(), LifecycleEventObserver {

    /**
     * Server data: ttl is the block length in seconds (multiplied by 1000 to match elapsedRealtime
     * milliseconds), and tips is passed on to the blocking screen.
     */
    class Forbidden {
        @SerializedName("ttl")
        var ttl: Long = 0

        @SerializedName("tips")
        var tips: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Forbidden) return false

            if (ttl != other.ttl) return false
            if (tips != other.tips) return false

            return true
        }

        override fun hashCode(): Int {
            var result = ttl.hashCode()
            result = 31 * result + (tips?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Forbidden(ttl=$ttl, tips=$tips)"
        }


    }

    /**
     * Device id from BiSdk; while it is null or empty, checkIfNeeded does nothing.
     */
    private var did: String? = null
    private var forbidden: Forbidden? = null
    private var app: Application? = null
    @SuppressLint("StaticFieldLeak")
    private var helper: RetryOnNetAvailableHelper? = null
    private var initialized: Boolean = false
    /**
     * Lets only one check run at a time; a call that finds it set is dropped, not queued.
     */
    private val checking = AtomicBoolean(false)
    /**
     * Starts true, turns false on ON_START and true again on ON_STOP; showForbiddenActivity does
     * nothing while it is set.
     */
    private var paused: Boolean = true

    /**
     * Time from elapsedRealtime in ms when the screen was first shown, 0 until then; time left is
     * ttl*1000 - now + startTime, e.g. ttl 60, start 1000000 and now 1030000 leave 30000 ms.
     */
    private var startTime = 0L

    internal fun isForbiddenNow(): Boolean {
        val ttl = (forbidden?.ttl ?: 0) * 1000
        if (ttl <= 0) return false
        val leftTime = if (startTime > 0L) ttl - SystemClock.elapsedRealtime() + startTime else ttl
        return leftTime > 0
    }

    /**
     * While a block is active, starts MainActivity with an "exit" extra, waits briefly, then kills
     * this process; before init it kills without starting anything.
     */
    @JvmStatic
    internal fun killProcessIfNeeded() {
        if (isForbiddenNow()) {
            GlobalScope.launch(Dispatchers.IO) {
                app?.let {
                    delay(100)
                    val intent = Intent(it, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.putExtra("exit", true)
                    it.startActivity(intent)
                    delay(150)
                }
                android.os.Process.killProcess(android.os.Process.myPid())
                exitProcess(0)
            }
        }
    }

    /**
     * Returns without showing anything when in the background, before init, with no block, or once
     * no time is left.
     */
    private fun showForbiddenActivity() {
        if (paused) return
        // 获取要显示的禁止内容
        val app = app ?: return
        val fb = forbidden ?: return
        var ttl = fb.ttl * 1000
        if (startTime > 0L) {
            ttl = ttl - SystemClock.elapsedRealtime() + startTime
        }
        if (ttl <= 0L) {
            return
        }

        // Only the first show sets the anchor, so later shows keep counting down instead of
        // restarting the full ttl.
        if (startTime <= 0L) {
            startTime = SystemClock.elapsedRealtime()
        }

        val intent = Intent(app, ForbiddenActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (intent.`package` == null) intent.`package` = app.packageName
        intent.putExtra("ttl", ttl)
        intent.putExtra("tips", fb.tips)
        app.startActivity(intent)
    }

    /**
     * Builds the helper once, with a callback that calls checkIfNeeded, and registers it on every
     * call.
     */
    private suspend fun initHelper(context: Context) {
        if (helper == null) {
            helper = RetryOnNetAvailableHelper(context) { checkIfNeeded() }
        }
        helper?.register()
    }

    private suspend fun stopHelper() {
        helper?.unregister()
    }

    /**
     * Repeated calls return at once; the observer is added on the main dispatcher because androidx
     * Lifecycle requires addObserver on the main thread.
     */
    @JvmStatic
    fun init(app: Application) {
        if (initialized) return
        this.app = app
        BiSdk.addDataObserver(this)
        initialized = true
        GlobalScope.launch(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@ForbiddenManager)
        }
    }

    override fun onRemoteIdGet(
        deviceChanged: Boolean,
        oldDid: String?,
        newDid: String,
        oldIid: String,
        newIid: String,
        oldSsid: String,
        newSsid: String
    ) {
        this.did = newDid
        checkIfNeeded()
    }

    override fun onIdLoaded(did: String, iid: String, ssid: String) {
        this.did = did
        checkIfNeeded()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            paused = false
            checkIfNeeded()
        } else if (event == Lifecycle.Event.ON_STOP) {
            paused = true
        }
    }

    internal fun checkIfNeeded() {
        if (did.isNullOrEmpty()) {
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            if (!checking.compareAndSet(false, true)) {
                return@launch
            }
            //先判断本地缓存, 有限时间下, 不取服务器做比较
            val ttl = (forbidden?.ttl ?: 0) * 1000
            val leftTime =
                if (startTime > 0L) ttl - SystemClock.elapsedRealtime() + startTime else ttl
            // A block that still has time left is shown again from the cached data, without a
            // request.
            if (ttl > 0L && leftTime > 0L) {
                showForbiddenActivity()
                checking.set(false)
                return@launch
            }
            // Reaching here means there is no block or the block has expired, so the anchor and
            // cache are cleared before the request.
            startTime = 0L
            forbidden = null
            try {
                try {
                    val resp = Api.getAppService().fetchForbidden().execute()
                    // Success needs HTTP success and a body code of 1; if that data has no
                    // positive ttl, nothing is shown, but the helper is still stopped.
                    if (resp.isSuccessful && resp.body()?.code() == 1) {
                        // 获取成功，显示禁止界面
                        forbidden = resp.body()?.data()
                        showForbiddenActivity()
                        stopHelper()
                        // This return still passes through the finally below, which clears
                        // checking.
                        return@launch
                    }
                    //如果没有得到正确的返回，在网络可用时重新检查
                    app?.let { initHelper(it) }
                } catch (e: Exception) {
                    app?.let { initHelper(it) }
                }
            } finally {
                checking.set(false)
            }
        }
    }

}
