/*
 * Runs one background thread that owns a Selector and, for each ready key, invokes the listener
 * attached when its channel was registered. Other threads call enqueueRegistration, which queues
 * the request and writes a byte to an internal pipe. The pipe's source is itself registered on the
 * selector, so the selector wakes and the pipe's listener performs the queued registration on the
 * selector thread. setShutdownCallback stops the loop, after which run calls shutdown to cancel
 * keys, close registered channels and the pipe, then invoke the callback. The thread starts itself
 * at the end of construction.
 */
package ping

import android.util.Log
import app.collections.ErrorReporter
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.ClosedChannelException
import java.nio.channels.Pipe
import java.nio.channels.SelectableChannel
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import kotlinx.coroutines.channels.Channel

/**
 * errorListener, if given, receives any exception that escapes run, after cleanup in the handler.
 */
class SelectorMonitor(private val errorListener: ((Throwable) -> Unit)? = null): Thread("SelectorMonitor") {
    companion object {}

    private val selector = Selector.open()
    private val wakeupPipe = Pipe.open()
    /**
     * The buffer is unlimited, so trySend fails only once shutdown has closed the queue.
     */
    private val registrations = Channel<Registration>(Channel.UNLIMITED)
    private var shutdownCallback: (() -> Unit)? = null
    /**
     * Other threads clear this through setShutdownCallback while run reads it on every loop pass.
     */
    @Volatile
    private var running = true

    // 初始化：注册管道读取通道
    init {
        wakeupPipe.source().let { channel ->
            channel.configureBlocking(false)
            registerNow(channel, SelectionKey.OP_READ) {
                val buffer = ByteBuffer.allocateDirect(1)
                // The buffer holds one byte and is cleared after each read. Each pass therefore
                // consumes one pipe byte and takes at most one queued registration, matching the
                // one byte each enqueueRegistration writes.
                while (channel.read(buffer) > 0) {
                    registrations.tryReceive().getOrNull()?.let {
                        try {
                            // 消息传来时立即处理待注册队列
                            registerNow(it.channel, it.ops, it.listener)
                        } catch (e: ClosedChannelException) {
                            // A registration whose channel is already closed is dropped, and the
                            // remaining queue is still served.
                            Log.e("registrationPipe", "ClosedChannelException ")
                        }
                    }
                    buffer.clear()
                }
            }
        }
    }

    init {
        setUncaughtExceptionHandler { _, ex ->
            Log.e("SelectorMonitor", "SelectorMonitor/UncaughtException=${ex.message} ", ex)
            // 销毁入口
            // The loop has ended and will not run shutdown, so it runs here, with the callback
            // cleared, unless the selector is closed already (shutdown called from outside).
            setShutdownCallback()
            if (selector.isOpen) shutdown()
            errorListener?.invoke(ex)
        }
        // start comes last, after the pipe registration and the handler are in place.
        start()
    }

    /**
     * Clears running and wakes a blocked select so run leaves its loop and calls shutdown, which
     * then invokes callback. With no argument, the monitor stops without a callback.
     */
    fun setShutdownCallback(callback: (() -> Unit)? = null) {
        this.shutdownCallback = callback
        this.running = false
        selector.wakeup()
    }

    fun enqueueRegistration(
        channel: SelectableChannel,
        ops: Int,
        listener: (key: SelectionKey) -> Unit
    ) {
        // The request is queued before the wakeup byte is written, so the pipe listener finds it
        // when it reads that byte.
        registrations.trySend(Registration(channel, ops, listener))
        //唤醒wakeup pipe
        ByteBuffer.allocateDirect(1).let {
            // 唤醒消息
            if (running && wakeupPipe.sink().write(it) != 1) {
                throw IOException("Failed to register in the channel")
            }
        }
        if (!running) {
            throw ClosedChannelException()
        }
    }

    fun registerNow(
        channel: SelectableChannel,
        ops: Int,
        listener: (key: SelectionKey) -> Unit
    ): SelectionKey {
        // The listener becomes the key's attachment, which run casts back and invokes when the key
        // is selected.
        return channel.register(selector, ops, listener)
    }

    fun shutdown() {
        // use closes the selector only after every key is cancelled and its channel closed,
        // including the pipe source registered in init.
        selector.use {
            for (key in it.keys()) {
                key.cancel()
                key.channel().close()
            }
        }
        // Closing the queue makes later trySend calls fail instead of queueing.
        registrations.close()
        wakeupPipe.source().close()
        wakeupPipe.sink().close()
        shutdownCallback?.invoke()
    }

    override fun run() {
        while (running) {
            try {
                // select blocks until a key is ready or wakeup is called. Zero ready keys, as
                // after a wakeup, loops back to recheck running.
                if (selector.select() <= 0) {
                    continue
                }
            } catch (err: IOException) {
                // A failed select is reported and retried; it does not end the loop.
                ErrorReporter.report(err)
                continue
            }
            val it = selector.selectedKeys().iterator()
            while (it.hasNext()) {
                val key = it.next()
                it.remove() // remember to remove this key.
                // The cast depends on every attachment being a (SelectionKey) -> Unit, as
                // registerNow stores it.
                val listener = key.attachment() as (SelectionKey) -> Unit
                listener.invoke(key)
            }
        }
        // Reached only when running is false, so cleanup and the callback happen on this thread.
        shutdown()
    }

    private data class Registration(
        val channel: SelectableChannel,
        val ops: Int,
        val listener: (key: SelectionKey) -> Unit
    )
}
