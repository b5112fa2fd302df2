/*
 * Runs a callback on the main thread right away, then every second until stopped.
 */
package app.boot

import android.os.Handler
import android.os.Looper

/**
 * 重复性任务。
 * 在主线程上执行回调，之后每隔1秒重复执行
 */
class RepeatingTask(private val callback: () -> Unit) : Runnable {
    private val handler = Handler(Looper.getMainLooper())

    fun start() {
        // Removing first stops repeated start calls from running two loops.
        handler.removeCallbacks(this)
        handler.post(this)
    }

    fun stop() {
        handler.removeCallbacks(this)
    }

    override fun run() {
        callback.invoke()
        handler.postDelayed(this, 1000)
    }
}
