/*
 * Accepts loopback TCP connections on a port the system picks and hands each one to a SocksClient
 * that relays it to a fixed local port. Two SelectorMonitor instances split the work: one watches
 * the listening socket for accepts, and the other carries every client's read registrations.
 * startListen must run before anything is accepted. stopListen only installs shutdown callbacks
 * that close the listener and the clients. Errors are logged and kept in lastError rather than
 * thrown.
 */
package lanvezo

import android.content.Context
import android.util.Log
import java.net.InetSocketAddress
import java.nio.channels.SelectionKey
import java.nio.channels.ServerSocketChannel
import ping.SelectorMonitor

class LocalSocksServer(
    val context: Context
) {

    var lastError: Throwable? = null

    private val onError = { t: Throwable ->
        lastError = t
        Log.e("SsBridge", "ex when SsBridge,msg=${t.message}")
        t.printStackTrace()
    }

    /**
     * The client monitor's shutdown callback sets this to null, after which the safe calls skip
     * both adding and closing.
     */
    private var clients: MutableList<SocksClient>? = mutableListOf()
    private val serverChannel: ServerSocketChannel = ServerSocketChannel.open().also {
        it.configureBlocking(false)
    }
    /**
     * If either monitor cannot be built it stays null, and startListen then returns 0 without
     * binding.
     */
    private val bridgeMonitor = try {
        SelectorMonitor(onError)
    } catch (e: Exception) {
        null
    }
    private val clientMonitor = try {
        SelectorMonitor(onError)
    } catch (e: Exception) {
        null
    }

    /**
     * connect2Port is the local port that each accepted client opens its upstream connection to.
     */
    fun startListen(connect2Port: Int = 11089): Int {
        val bridgeMon = bridgeMonitor ?: return 0
        val clientMon = clientMonitor ?: return 0
        try {
            // Port 0 lets the system choose a free port, and that port is the return value; 0 from
            // this method always means failure.
            serverChannel.socket().bind(InetSocketAddress("127.0.0.1", 0))
            ("startListen: bind finish，localPort=${serverChannel.socket().localPort}")
        } catch (e: Exception) {
            Log.e("SsBridge", "startListen: bind err,ex=${e.message}", e)
            lastError = e
            return 0
        }
        // Accepts are handled on the bridge monitor, while each new client registers its channels
        // on the client monitor.
        bridgeMon.enqueueRegistration(serverChannel, SelectionKey.OP_ACCEPT) {
            if (it.isValid && it.isAcceptable) {
                try {
                    // A non-blocking accept returns null when no connection is pending, and the
                    // let skips that case.
                    serverChannel.accept()?.let { client ->
                        ("startListen: accept finish,connect $connect2Port")
                        SocksClient(context, client, connect2Port, clientMon).apply {
                            clients?.add(this)
                            start()
                        }
                    }
                } catch (e: Exception) {
                    onError(e)
                }
            }
        }
        return serverChannel.socket().localPort
    }

    @Synchronized
    fun stopListen() {
        try {
            bridgeMonitor?.setShutdownCallback {
                serverChannel.close()
            }
        } catch (e: Exception) {
            Log.e("SsBridge", "stopListen: close bridge monitor ex:${e.message}", e)
        }
        try {
            clientMonitor?.setShutdownCallback {
                clients?.forEach {
                    it.closeSockets()
                }
                clients = null
            }
        } catch (e: Exception) {
            Log.e("SsBridge", "stopListen: close client monitor ex:${e.message}", e)
        }
    }

    companion object
}
