/*
 * Relays one accepted connection to a local upstream port and rewrites the SOCKS5 handshake along
 * the way. The client's first read, the greeting, is replaced by a fixed 05 01 00 greeting sent
 * upstream. The second read, the CONNECT request, goes upstream with its reserved byte set to 1
 * and the app's package name appended. Later reads pass through unchanged. Upstream data is copied
 * back to the client as is. Both directions use one buffer and run as callbacks on the given
 * SelectorMonitor. End of stream on either side closes both sockets.
 */
package lanvezo

import android.content.Context
import android.util.Log
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.SelectionKey
import java.nio.channels.SocketChannel
import ping.SelectorMonitor

class SocksClient(
    context: Context,
    private val clientChannel: SocketChannel,
    connect2Port: Int,
    private val monitor: SelectorMonitor
) {

    private val packageName = context.packageName

    /**
     * These flags advance once each: both false before the greeting, greeted alone while the
     * CONNECT request is awaited, and both true while relaying.
     */
    private var greeted = false
    private var connected = false
    private val bufferSize = 2048
    /**
     * Both directions read into this buffer, and each read clears it, so a callback must write out
     * all its data before the next read.
     */
    private val dataBuffer: ByteBuffer = ByteBuffer.allocate(bufferSize)
    /**
     * The connect finishes during open while the channel is still blocking, and only then is it
     * switched to non-blocking. On failure this stays null and start returns early.
     */
    private var serverChannel: SocketChannel? = try {
        SocketChannel.open(InetSocketAddress("127.0.0.1", connect2Port)).also {
            it.configureBlocking(false)
        }
    } catch (e: Exception) {
        null
    }
    private val clientPort = clientChannel.socket().port
    var host = ""

    fun closeSockets() {
        ("clientSocketClose clientPort=$clientPort")
        try {
            clientChannel?.close()
        } catch (e: Exception) {
            Log.e(logTag, "close clientSocket ex:" + e.message)
        }
        try {
            serverChannel?.close()
        } catch (e: Exception) {
            Log.e(logTag, "close serverSocks ex:" + e.message)

        }
    }

    /**
     * Reads the destination from a SOCKS5 CONNECT request (bytes 05 01 00) and returns an empty
     * string if fewer than 10 bytes remain or the header differs. It uses absolute indices and
     * array(), so the data must start at index 0 of a heap buffer, as readFrom leaves it. For a
     * domain, byte 4 holds the length: 05 01 00 03 0B followed by 11 name bytes yields indices 5
     * through 15.
     */
    fun parseHost(buffer: ByteBuffer): String {
        var host = ""
        if (buffer.remaining() < 10
            || buffer[0].toInt() != 0x5
            || buffer[1].toInt() != 0x1
            || buffer[2].toInt() != 0x0
        ) {
            return host
        }
        try {
            host = when (buffer[3].toInt()) {
                // IPv4 address: X'01'
                0x01 -> InetAddress.getByAddress(buffer.array().copyOfRange(0x4, 0x8)).hostName ?: return host
                // DOMAINNAME: X'03'
                0x03 -> {
                    val hostLength = buffer[4]
                    String(buffer.array().copyOfRange(0x5, 0x5 + hostLength)) // Domain length: 1 byte
                }
                // IPv6 address: X'04'
                0x04 -> InetAddress.getByAddress(buffer.array().copyOfRange(0x4, 0x14)).hostName ?: return host
                else -> ""
            }
        } catch (e: Exception) {
            Log.e(logTag, "getHost: ex=${e.message}")
        }
        return host
    }

    /**
     * Without an upstream channel it returns before registering either side.
     */
    fun start() {
        if (serverChannel == null) {
            Log.e(logTag, "proceed: monitor or serverSocks is null")
            return
        }
        ("clientSocket,remote=${clientPort}")
        listenServer()
        listenClient()
    }

    /**
     * The buffer is cleared before the read and flipped after, so it holds exactly the bytes just
     * read, starting at position 0. An exception is reported as -1, which callers treat as end of
     * stream.
     */
    private fun SocketChannel.readFrom(buffer: ByteBuffer): Int {
        return try {
            buffer.clear()
            val readCount = read(buffer)
            buffer.flip()
            readCount
        } catch (e: Exception) {
            ("read: ex=${e.message}" +
                    ",port=${socket().port}" +
                    ",host=$host")
            -1
        }
    }

    /**
     * listen client channel,then read data from client and write data to server
     */
    private fun listenClient() {
        clientChannel.configureBlocking(false)
        monitor.enqueueRegistration(clientChannel, SelectionKey.OP_READ) {
            if (clientChannel.isConnected && it.isValid && it.isReadable) {
                // proxy read from client and write to remote
                val readCount = clientChannel.readFrom(dataBuffer)
                // End of stream or a failed read closes both sockets, and a zero-byte read is
                // ignored.
                if (readCount < 0) {
                    closeSockets()
                } else if (readCount > 0) {
                    if (greeted) {
                        if (connected) {
                            // forward client data to the server socket
                            sendToServerBuffer(dataBuffer)
                        } else {
                            host = parseHost(dataBuffer)
                            ("prepareClient: receive client connect request," +
                                    "size=${dataBuffer.remaining()}," +
                                    "remote=$clientPort," +
                                    "host=$host")
                            // The request is changed in place: byte 2 becomes 1, and the whole
                            // request is then copied ahead of the package name.
                            val response = dataBuffer.apply {
                                // set the reserved byte of the connect request to 1
                                put(0x2, 0x1)
                            }

                            sendToServerBuffer(response.appendPackageNameTo())
                            connected = true
                        }
                    } else {
                        // The client's greeting is not forwarded and nothing is written back to
                        // the client here, so the method-selection reply must come from upstream
                        // through listenServer.
                        val buffer = ByteBuffer.wrap(byteArrayOf(0x5, 0x1, 0x0))
                        ("prepareClient: receive client hand request," +
                                "size=${dataBuffer.remaining()}," +
                                "remote=$clientPort," +
                                "host=$host")
                        sendToServerBuffer(buffer)
                        greeted = true
                    }
                }
            }
        }
    }

    /**
     * listen remote channel,then proxy read data from remote and write data to client
     */
    private fun listenServer() {
        serverChannel?.let { server ->
            monitor.enqueueRegistration(server, SelectionKey.OP_READ) {
                if (server.isConnected && it.isValid && it.isReadable) {
                    val readCount = server.readFrom(dataBuffer)
                    if (readCount < 0) {
                        closeSockets()
                    } else if (readCount > 0) {
                        sendToClientBuffer(dataBuffer)
                    }
                }
            }
        }
    }

    /**
     * Builds the original bytes, then one length byte, then the UTF-8 name. With a 10-byte request
     * and a 15-character ASCII name, 26 bytes are written into a 27-byte allocation, and flip sets
     * the limit to 26.
     */
    private fun ByteBuffer.appendPackageNameTo(): ByteBuffer {
        val name = packageName
        val size = name.toByteArray().size
        val appendBuffer = ByteBuffer.allocateDirect(2 + size + remaining())
        appendBuffer.put(this)
        appendBuffer.put((name.length and 0xFF).toByte())
        appendBuffer.put(name.toByteArray())
        appendBuffer.flip()
        return appendBuffer
    }

    /**
     * A non-blocking write may accept only part of the buffer, so this loops until nothing
     * remains.
     */
    private fun writeFully(channel: SocketChannel, buffer: ByteBuffer) {
        while (buffer.remaining() > 0) {
            channel.write(buffer)
        }
    }

    private fun sendToClientBuffer(buffer: ByteBuffer) {
        ("Client<==,size=${buffer.remaining()},remote=${clientPort},host=$host")
        // If the client is no longer connected, the data is dropped without any error.
        if (clientChannel?.isConnected == true) {
            writeFully(clientChannel, buffer)
        }
    }

    private fun sendToServerBuffer(buffer: ByteBuffer) {
        ("==>Server,size=${buffer.remaining()},remote=${clientPort},host=$host")
        val server = serverChannel
        // Nothing is written when the upstream channel is null or not connected.
        if (server?.isConnected == true) {
            writeFully(server, buffer)
        }
    }

    companion object {
        private const val logTag = "SsClient"
    }
}
