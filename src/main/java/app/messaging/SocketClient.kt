package app.messaging

import android.content.Context
import android.net.ConnectivityManager
import android.os.Message
import android.util.Log
import com.android.socket.Command
import com.android.socket.NotificationInfo
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.Writer
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The push socket: one TCP connection to host:port carrying one JSON object a line,
 * {"type": ..., "data": ...}. The server sends "notification" (a NotificationInfo) and "command"
 * (a Command); each reaches NotificationDispatcher once (DuplicateMessageGuard), on its own thread.
 * Messages sent while disconnected wait for the next connection.
 */
class SocketClient {
    var host: String? = null
    var port: Int = 0

    @Volatile
    private var writer: Writer? = null

    @Volatile
    private var connecting = false
    private val pending = ConcurrentLinkedQueue<SocketMessage>()
    private val gson = Gson()
    private val looper = CallbackLooper("push-socket") { deliver(it) }

    /**
     * Connects unless connected already, no address is set or the phone is offline.
     */
    @Synchronized
    fun connect(context: Context) {
        val h = host ?: return
        if (connecting || writer != null || !helper.isConnected(context)) return
        connecting = true
        Thread({ run(h, port) }, "push-socket-read").start()
    }

    /**
     * True when the message went out now; false when it waits for the connection.
     */
    fun send(message: SocketMessage): Boolean {
        val w = writer
        if (w != null) {
            try {
                synchronized(this) {
                    w.write(JSONObject().put("type", message.type).put("data", message.body).toString() + "\n")
                    w.flush()
                }
                return true
            } catch (e: Exception) {
                Log.e(TAG, "send: $e")
            }
        }
        pending.add(message)
        return false
    }

    private fun run(h: String, p: Int) {
        var reason: String? = null
        try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(h, p), 15000)
                writer = socket.getOutputStream().bufferedWriter()
                connecting = false
                post(STATE, true)
                repeat(pending.size) { pending.poll()?.let { send(it) } }
                val reader = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8))
                while (true) {
                    val line = reader.readLine() ?: break
                    if (line.isNotBlank()) receive(line)
                }
            }
        } catch (e: Exception) {
            reason = e.toString()
            Log.e(TAG, "socket $h:$p: $e")
        } finally {
            writer = null
            connecting = false
            post(STATE, false, reason)
        }
    }

    private fun receive(line: String) {
        try {
            val json = JsonParser.parseString(line).asJsonObject
            val type = json.get("type")?.asString
            val data = json.get("data") ?: return
            val body = if (data.isJsonPrimitive) JsonParser.parseString(data.asString) else data
            when (type) {
                "notification" -> gson.fromJson(body, NotificationInfo::class.java).let {
                    if (!DuplicateMessageGuard.checkDuplicate(it.id.toString(), type)) post(NOTIFICATION, it)
                }
                "command" -> gson.fromJson(body, Command::class.java).let {
                    if (!DuplicateMessageGuard.checkDuplicate(it.id, type)) post(COMMAND, it)
                }
                else -> Log.e(TAG, "receive: unknown message $line")
            }
        } catch (e: Exception) {
            Log.e(TAG, "receive: $line: $e")
        }
    }

    private fun post(what: Int, obj: Any, info: String? = null) {
        looper.notifiers?.let { it.sendMessage(it.obtainMessage(what, Pair(obj, info))) }
    }

    private fun deliver(msg: Message) {
        val (obj, info) = msg.obj as Pair<*, *>
        when (msg.what) {
            STATE -> NotificationDispatcher.onConnectionState(obj as Boolean, info as String?)
            NOTIFICATION -> NotificationDispatcher.onNotification(obj as NotificationInfo)
            COMMAND -> NotificationDispatcher.onCommand(obj as Command)
        }
    }

    companion object helper {
        private const val TAG = "PushSocketClient"
        private const val STATE = 1
        private const val NOTIFICATION = 2
        private const val COMMAND = 3

        @Suppress("DEPRECATION")
        fun isConnected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.activeNetworkInfo?.isConnected == true
        }
    }
}
