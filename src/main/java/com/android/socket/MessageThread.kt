/*
 * Starts one named HandlerThread and a Handler on its looper the first time a handler is needed,
 * and passes every message to the optional callback. release quits the thread, so the next
 * getHandler call builds a fresh thread and handler.
 */
package com.android.socket

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

/**
 * 功能：消息通信类类
 *
 */
internal class MessageThread(private val threadName: String, val callback: ((Message) -> Unit)? = null) {
    @Volatile
    private var thread: HandlerThread? = null

    @Volatile
    private var handler: Handler? = null


    fun getHandler(): Handler {
        // The volatile fields let the fast path skip the lock. The second check inside the lock
        // stops two threads from each starting a looper.
        if (handler == null) {
            synchronized(this) {
                if (thread == null) {
                    HandlerThread(threadName).apply {
                        start()
                    }.also {
                        thread = it
                    }
                }
                if (handler == null) {
                    Handler(thread!!.getLooper()) {
                        callback?.invoke(it)
                        // Returning false lets the Handler's own handleMessage run as well, and
                        // for a plain Handler that method does nothing.
                        false
                    }.also {
                        handler = it
                    }
                }
            }
        }
        return handler!!
    }


    fun release() {
        if (thread != null) {
            synchronized(this) {
                thread?.quit()
                thread = null
                handler = null
            }
        }
    }
}
