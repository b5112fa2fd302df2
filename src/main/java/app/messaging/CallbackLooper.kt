/*
 * Runs a callback for each Message on its own worker HandlerThread. The first read of notifiers
 * starts the thread and binds a Handler to its looper. quit stops the thread and clears both
 * fields, so a later read builds a fresh thread and handler.
 */
package app.messaging

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

/**
 * 消息分发处理器
 */
@Suppress("PropertyName")
class CallbackLooper(
        private val threadName: String,                             //线程名称
        val callback: ((Message) -> Unit)? = null //消息回调
        ) {

    @Volatile
    private var handlerThread: HandlerThread? = null
    @Volatile
    private var handler: Handler? = null

    /**
     * 消息通知处理器
     */
    val notifiers : Handler?
            get() {
                // This is double-checked creation. The unlocked null test skips locking once a
                // handler exists. The tests inside the lock keep two callers from each creating a
                // thread or handler.
                if (handler == null) {
                    synchronized(this) {
                        if (handlerThread == null) {
                            //创建线程 工作线程
                            val thread = HandlerThread(threadName)
                            thread.start()
                            handlerThread = thread
                        }
                        if (handler == null) {
                            //绑定到线程中去
                            handler = object : Handler(handlerThread!!.looper) {
                                override fun handleMessage(msg: Message) {
                                    callback?.invoke(msg)
                                }
                            }
                        }
                    }
                }
                return handler
            }

    /**
     * 结束处理
     */
    fun quit() {
        if (handlerThread != null) {
            synchronized(this) {
                handlerThread?.quit()
                // Clearing both fields lets the next read of notifiers start over.
                handlerThread = null
                handler = null
            }
        }
    }
}
