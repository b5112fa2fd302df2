/*
 * Measures network reachability and latency in several ways and gathers the results into one
 * FullLinkPingState. ping is the entry point. It starts several probes on a shared private
 * coroutine scope: a sequential HTTP HEAD probe of each configured hop, latency checks against a
 * fixed host and the current node, and, when the node address is valid, TCP and UDP probes. The
 * TCP and UDP probes send a JSON request to the node on a fixed port and parse per-hop latencies
 * from each reply. All probes run concurrently as Deferred values; ping awaits them, passes the
 * filled state to the callback and then cancels the scope, so an instance serves a single ping
 * call. Probes turn failures into result objects carrying an error code and message rather than
 * throwing.
 */
package zalreto

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.ByteBuffer
import java.nio.channels.DatagramChannel
import java.nio.channels.SelectionKey
import java.nio.channels.SocketChannel
import java.util.ArrayList
import java.util.concurrent.ArrayBlockingQueue
import ping.PingUtil
import ping.SelectorMonitor
import proxy.AccelerationManager

class ZalreTo {

    companion object {
        private val TAG = "ZalreTo"

        /**
         * Times one HTTP HEAD request to urlConfig.url, optionally through proxy, and wraps the
         * status code and elapsed milliseconds in a ZalreToResult. No failure escapes: an empty
         * URL, a socket timeout and any other exception each return a result with the matching
         * code from ZalreToResult and a time of 0.
         */
        fun pingUrl(
            urlConfig: ZalreToConfig,
            timeout: Long,
            proxy: Proxy? = null
        ): ZalreToResult {
            if (TextUtils.isEmpty(urlConfig.url)) {
                val urlError = ZalreToResult.urlError
                return ZalreToResult(urlConfig, urlError.first, 0,
                    urlError.second
                )
            }
            try {
                "ping/proxy=" + proxy + ",url=" + urlConfig
                // elapsedRealtime is monotonic, so a wall-clock change cannot distort the span.
                // The span runs from opening the connection until the status arrives, so it
                // includes connecting as well as the request itself.
                val start = SystemClock.elapsedRealtime()
                val url = URL(urlConfig.url)
                val conn = if (proxy == null) {
                    url.openConnection() as HttpURLConnection
                } else {
                    url.openConnection(proxy) as HttpURLConnection
                }

                // HEAD avoids downloading a body. Disabling caches and sending no-cache makes each
                // call reach the server instead of a cache. Connection: close asks for the
                // connection not to be kept open, so a later ping pays its own connect time.
                conn.requestMethod = "HEAD"
                conn.useCaches = false
                conn.setRequestProperty("Cache-Control", "no-cache")
                conn.setRequestProperty("Connection", "close")
                val resolvedIp = urlConfig.resolvedIp
                if (resolvedIp != null && !resolvedIp.isBlank()) {
                    conn.setRequestProperty(
                        "User-Agent",
                        urlConfig.resolvedIp
                    )
                    "ping/proxy:setUa=" + urlConfig.resolvedIp
                }
                // The same limit applies separately to connecting and to reading, so one slow call
                // can take up to roughly twice timeout before a SocketTimeoutException.
                conn.connectTimeout = timeout.toInt()
                conn.readTimeout = timeout.toInt()
                // Reading responseCode is what actually connects, sends the request and waits for
                // the status line, so both timeouts surface here.
                val code = conn.responseCode
                val pingTime = (SystemClock.elapsedRealtime() - start).toInt()
                "ping: url=" + urlConfig + ",code=" + code + ",time=" + pingTime + ",useProxy=" + (proxy != null)
                return ZalreToResult(
                    urlConfig, code,
                    pingTime
                )
            } catch (timeoutEx: SocketTimeoutException) {
                // SocketTimeoutException is caught before the general Exception handler; otherwise
                // it would be reported with exceptionError instead of timeoutError.
                Log.e(
                    TAG,
                    "ping: url=" + urlConfig.url + ",timeoutEx=" + timeoutEx.message
                )
                timeoutEx.printStackTrace()
                val timeoutError = ZalreToResult.timeoutError
                return ZalreToResult(
                    urlConfig, timeoutError.first, 0,
                    timeoutError.second
                )
            } catch (ex: Exception) {
                Log.e(
                    TAG,
                    "ping: url=" + urlConfig.url + " ex=" + ex.message,
                    ex
                )
                val exceptionError = ZalreToResult.exceptionError
                // exceptionError.second is used as a format template, with the exception message
                // inserted into it.
                return ZalreToResult(
                    urlConfig, exceptionError.first, 0,
                    java.lang.String.format(exceptionError.second, ex.message)
                )
            }
        }
    }

    /**
     * Private scope shared by every probe. SupervisorJob keeps one failing child from cancelling
     * its siblings. The handler swallows uncaught exceptions from launched children, while async
     * children keep theirs inside the returned Deferred.
     */
    private val scope: CoroutineScope = CoroutineScope(
        Dispatchers.asZalreToDispatcher()
                + CoroutineName("ZalreTo")
                + SupervisorJob()
                + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                "ZalreTo/uncaughtException=" + exception.message
            }
        })

    /**
     * Cancels the whole scope, including any probe still running. Once cancelled, the scope runs
     * no new coroutines, which is why an instance is not reusable after ping, whose finally block
     * calls this.
     */
    fun cancelPing() {
        try {
            scope.cancel()
        } catch (ex: Exception) {
            Log.e(TAG, "cancelPingScope: ex=" + ex.message, ex)
        }
    }

    /**
     * Pings each hop in list order, awaiting one before starting the next, so the results list
     * lines up index for index with hops. Any exception ends the loop and yields an empty list
     * paired with that exception; otherwise the throwable slot is null.
     */
    fun fullLinkZalreTo(
        context: Context,
        hops: List<ZalreToConfig>,
        timeoutMS: Long,
    ): Deferred<Pair<List<ZalreToResult>, Throwable?>> {
        return scope.async {
            try {
                var proxy: Proxy? = null
                val results = ArrayList<ZalreToResult>()
                for (config in hops) {
                    val job = if (proxy != null) {
                        async { pingUrl(config, timeoutMS, proxy) }
                    } else {
                        async { pingUrl(config, timeoutMS, null) }
                    }
                    results.add(job.await())
                }
                Pair<List<ZalreToResult>, Throwable?>(results, null)
            } catch (ex: Exception) {
                Pair<List<ZalreToResult>, Throwable?>(ArrayList<ZalreToResult>(), ex)
            }
        }
    }

    /**
     * Runs two latency checks in parallel, one against a fixed host and one against the node
     * address from AccelerationManager, and stores them as baiduPosition and nodePosition. Any
     * exception yields a default-constructed BaiduPingLocation instead.
     */
    fun localNetPing(): Deferred<BaiduPingLocation> {
        return scope.async {
            try {
                val baiduChecker = async {
                    PingUtil.pingDelayTrimmedMean("www.baidu.com", 5,0.2F, 5)
                }
                val node = AccelerationManager.CoreInstance.getNodeAddress()
                val nodeChecker = async {
                    // The node is probed only when its host is non-empty and its port parses to a
                    // positive number. A port such as abc or 0 takes the else branch, which
                    // reports localNotDetectError's code as the first value.
                    if (node.first.isNotEmpty() && (node.second.toIntOrNull() ?: 0) > 0) {
                        var v = PingUtil.udpPingDelayTrimmedMean(node.first, 5,5)
                        "nodeDelayFirst:" + v.toString() + " "
                        // When the UDP measurement's second value equals 1f, it is replaced by a
                        // pingDelayTrimmedMean of the same host.
                        if (v.second == 1f) {
                            v =
                                PingUtil.pingDelayTrimmedMean(node.first, 5, 0.2F,5)
                            "nodeDelaySecond:" + v.toString() + " "
                        }
                        v
                    } else {
                        Pair(ZalreToResult.localNotDetectError.first.toFloat(), 0.0F)
                    }
                }
                // Both checks are started before either await, so the total wait is about the
                // longer of the two, not their sum.
                val baiduResult = baiduChecker.await()
                "ping: baiduChecker=" + baiduResult
                val nodePing = nodeChecker.await()
                "ping: nodeChecker=" + nodePing
                val x = BaiduPingLocation().apply {
                    baiduPosition = baiduResult
                    nodePosition = nodePing
                }
                x
            } catch (ignore: Exception) {
                BaiduPingLocation()
            }
        }
    }

    /**
     * Starts the URL hops, the local checks and, for a valid node, the TCP and UDP route probes
     * before awaiting any of them, so all run concurrently. The callback receives the state only
     * if every await succeeds; the scope is cancelled either way.
     */
    suspend fun ping(
        context: Context,
        hops: List<ZalreToConfig>,
        timeoutMS: Long,
        callback: ((FullLinkPingState) -> Unit)?
    ) {
        val state = FullLinkPingState()
        val fullLinkPing = fullLinkZalreTo(context, hops, timeoutMS)
        val nodePing = localNetPing()

        val insNode = AccelerationManager.CoreInstance.getNodeAddress()
        val ip = insNode.first
        // A missing or non-numeric port becomes 0, which selects the placeholder branch below.
        val port = insNode.second.toIntOrNull() ?: 0

        var countedTCPPing: Deferred<List<List<PingCounter>>>? = null
        var countedUDPPing: Deferred<List<List<PingCounter>>>? = null
        val SERVER_PORT = 4445
        "noSsFullLinkPing ip=$ip,port=$port ".toString()
        // The route probes target the node IP on the fixed SERVER_PORT; the node's own port only
        // goes into the JSON request body.
        if (ip.isNotEmpty() && port > 0) {

            val serverAddr = InetSocketAddress(ip, SERVER_PORT)
            val data = JSONObject()
                .put("ip", ip)
                .put("port", port)

            val udpData = data.toString()

            val tcpData = data.toString()
            countedTCPPing = tcpFullLinkPing(serverAddr, tcpData, timeoutMS)
            countedUDPPing = udpFullLinkPing(serverAddr, udpData, timeoutMS)
        } else {
            // Without a node address, both route results get one placeholder list of ten counters
            // carrying localNotDetectError. The same list object is stored in routeHopsA and
            // routeHopsB, so a change through one shows in the other.
            val result: MutableList<List<PingCounter>> = ArrayList<List<PingCounter>>()
            val hopCounters = ArrayList<PingCounter>()

            for (i in 0..9) {
                val count = PingCounter(3)
                count.successCount = ZalreToResult.localNotDetectError.first
                count.errorInfo = ZalreToResult.localNotDetectError.second
                hopCounters.add(count)
            }
            result.add(hopCounters)
            state.routeHopsA = result
            state.routeHopsB = result
        }

        try {
            state.fullLinkPingResult = fullLinkPing.await()
            state.pingNode = nodePing.await()
            // routeHopsA and routeHopsB are still null here only when the probes were started
            // above, so these checks choose between the placeholder and the awaited TCP and UDP
            // results.
            if (state.routeHopsA == null) {
                state.routeHopsA = countedTCPPing?.await()
            }
            if (state.routeHopsB == null) {
                state.routeHopsB = countedUDPPing?.await()
            }
            callback?.invoke(state)
        } finally {
            cancelPing()
        }
    }

    /**
     * Opens a blocking TCP connection and sends the same request up to ten times, timing each
     * write-to-read round trip and turning each reply into hop counters with parseLatencyItems.
     * The returned list has exactly ten entries. Rounds with no reply are filled with one error
     * counter whose code shows a timeout, an exception, or neither (unKnown).
     */
    private fun tcpFullLinkPing(
        serverAddr: InetSocketAddress,
        data: String,
        timeoutMS: Long
    ): Deferred<List<List<PingCounter>>> {
        return scope.async {
            SocketChannel.open().use { noConnChannel ->
                val tcpDelayResult = ArrayList<List<PingCounter>>()
                var error = PingCounter(3)
                error.successCount = ZalreToResult.exceptionError.first
                error.errorInfo = String.format(
                        ZalreToResult.exceptionError.second,
                        "unKnown"
                    )
                // async(SupervisorJob()) gives the worker its own parent job. A connect or read
                // failure is therefore rethrown at await and caught below, instead of cancelling
                // the enclosing coroutine. It also means the timeout below ends only the wait, not
                // the worker.
                val expected =
                    async(SupervisorJob()) {
                        val connStartMS = SystemClock.elapsedRealtime()
                        noConnChannel.connect(serverAddr)
                        val connSpanMS = SystemClock.elapsedRealtime() - connStartMS
                        val receiveBuffer = ByteBuffer.allocate(8096)
                        var readLen = 0
                        // Each round sends and then makes a single blocking read. A read that
                        // yields no bytes, including end of stream, leaves remaining at 0 and adds
                        // no entry for that round.
                        for (i in 0..9) {
                            if (isActive) {
                                val transmitSpanTimeMS = SystemClock.elapsedRealtime()
                                noConnChannel.write(ByteBuffer.wrap(data.toByteArray()))
                                receiveBuffer.clear()
                                readLen = noConnChannel.read(receiveBuffer)
                                receiveBuffer.flip()
                                if (receiveBuffer.remaining() > 0) {
                                    // Example: a write at 1000 ms and a reply at 1030 ms give a
                                    // delay of 30. In round one with a 12 ms connect, the delay
                                    // becomes 42.
                                    var delay = SystemClock.elapsedRealtime() - transmitSpanTimeMS
                                    val received =
                                        receiveBuffer.array().copyOfRange(
                                            receiveBuffer.position(),
                                            receiveBuffer.limit()
                                        ).decodeToString()
                                    // the first round also pays for the connect
                                    if (i == 0)
                                        delay += connSpanMS
                                    "noSsFullLinkPing/tcpDelay,No." + (i + 1) + ":receive " + received + ",time=" + delay
                                    val latencyItems = parseLatencyItems(
                                        Pair(delay.toInt(), received)
                                    )
                                    // The worker may still be appending after a timeout while the
                                    // padding loop below runs, so both sides lock the list and cap
                                    // it at ten.
                                    synchronized(tcpDelayResult) {
                                        if (tcpDelayResult.size < 10) tcpDelayResult.add(latencyItems)
                                    }
                                } else {
                                    "noSsFullLinkPing/tcpDelay:read len=" + readLen
                                }
                            }
                        }
                    }
                try {
                    // withTimeout bounds the connect and all ten rounds together, not each round.
                    withTimeout(timeoutMS) { expected.await() }
                } catch (timeoutEx: TimeoutCancellationException) {
                    Log.e(TAG, "noSsFullLinkPing/tcpDelay:timout ex,msg=" + timeoutEx.message)
                    error = PingCounter(3)
                    error.successCount = ZalreToResult.timeoutError.first
                    error.errorInfo = ZalreToResult.timeoutError.second
                } catch (ex: Exception) {
                    Log.e(TAG, "noSsFullLinkPing/tcpDelay:ex,msg=" + ex.message)
                    error = PingCounter(3)
                    error.successCount = ZalreToResult.exceptionError.first
                    error.errorInfo = String.format(
                            ZalreToResult.exceptionError.second,
                            ex.message
                        )
                }
                // case of loss
                val lossCount: Int = 10 - tcpDelayResult.size
                "noSsFullLinkPing/tcpDelay: lossCount=" + lossCount
                // Pads the list to ten entries with the error counter chosen above. With 7
                // replies, three slots get listOf(error).
                synchronized(tcpDelayResult) {
                    for (i in 0..9) {
                        if (tcpDelayResult.size < 10) {
                            tcpDelayResult.add(listOf(error))
                        } else
                            break
                    }
                }
                // The list is returned after use closes the channel, which also ends any write or
                // read still blocked in the worker.
                tcpDelayResult
            }
        }
    }

    /**
     * UDP counterpart of tcpFullLinkPing. It sends ten datagrams without waiting for replies, and
     * a read callback registered with SelectorMonitor times each reply as it arrives. It likewise
     * returns exactly ten entries, padded with an error counter.
     */
    private fun udpFullLinkPing(
        serverAddr: InetSocketAddress,
        data: String,
        timeoutMS: Long
    ): Deferred<List<List<PingCounter>>> {
        return scope.async {
            DatagramChannel.open().use { channel ->
                var selector: SelectorMonitor? = null
                // If SelectorMonitor cannot be created, no read callback is registered and no
                // reply is counted. The run then ends at the timeout with every slot padded.
                try {
                    selector = SelectorMonitor()
                }
                catch (ignore: Exception){}

                // Selector registration requires a non-blocking channel.
                channel.configureBlocking(false)
                var udpDelayResult = ArrayList<List<PingCounter>>()
                var error = PingCounter(3)
                error.successCount = ZalreToResult.exceptionError.first
                error.errorInfo = String.format(ZalreToResult.exceptionError.second, "unKnown")
                val expected = async(SupervisorJob()) {
                    val hopResult = CompletableDeferred<List<List<PingCounter>>>()
                    var receiveCount = 0
                    // Send times are queued in send order, and each reply consumes the oldest one,
                    // so replies are matched to requests by arrival order. With capacity 10 and at
                    // most ten sends, put never blocks.
                    val requestTimeTagsData = ArrayBlockingQueue<Long>(10)
                    val receiveBuffer = ByteBuffer.allocate(8096)
                    selector?.enqueueRegistration(
                        channel,
                        SelectionKey.OP_READ
                    ) { _ ->
                        if (isActive && channel.isOpen) {
                            try {
                                receiveBuffer.clear()
                                if (channel.receive(receiveBuffer) != null) {
                                    val hopSpanMS = requestTimeTagsData.poll()
                                    // A datagram that arrives with no pending send time is dropped
                                    // and not counted.
                                    if (null != hopSpanMS) {
                                        receiveBuffer.flip()
                                        val received: String =
                                            receiveBuffer.array().copyOfRange(
                                                receiveBuffer.position(),
                                                receiveBuffer.limit()
                                            ).decodeToString()
                                        "noSsFullLinkPing/udpDelay:receiveCount=" + (receiveCount + 1) + ", receive " + received
                                        val hopDelay =
                                            SystemClock.elapsedRealtime() - hopSpanMS
                                        val latencyItems = parseLatencyItems(
                                            Pair(hopDelay.toInt(), received)
                                        )
                                        synchronized(udpDelayResult) {
                                            if (udpDelayResult.size < 10) udpDelayResult.add(latencyItems)
                                        }
                                        receiveCount += 1
                                        // hopResult completes only after ten counted replies; with
                                        // fewer, the wait below ends by timeout or by an
                                        // exception.
                                        if (receiveCount >= 10) {
                                            hopResult.complete(udpDelayResult)
                                        }
                                    }
                                }
                            } catch (ex: Exception) {
                                Log.e(TAG, "udpFullLinkPing: ${ex.message}")
                            }
                        }
                    }
                    for (i in 0..9) {
                        if (isActive && channel.isOpen) {
                            requestTimeTagsData.put(SystemClock.elapsedRealtime())
                            channel.send(ByteBuffer.wrap(data.toByteArray()), serverAddr)
                        } else
                            break
                    }
                    hopResult.await()
                }
                try {
                    withTimeout(timeoutMS) { expected.await() }
                } catch (timeoutEx: TimeoutCancellationException) {
                    Log.e(TAG,  "noSsFullLinkPing/udpDelay:timout ex,msg=" + timeoutEx.message)
                    error = PingCounter(3)
                    error.successCount = ZalreToResult.timeoutError.first
                    error.errorInfo = ZalreToResult.timeoutError.second
                } catch (ex: Exception) {
                    Log.e(TAG, "noSsFullLinkPing/udpDelay:ex,msg=" + ex.message)
                    error = PingCounter(3)
                    error.successCount = ZalreToResult.exceptionError.first
                    error.errorInfo = String.format(
                            ZalreToResult.exceptionError.second,
                            ex.message
                        )
                }
                // Cancelling the worker makes the callback's isActive check fail, so late replies
                // are ignored before padding starts. The selector is shut down afterwards, and use
                // closes the channel.
                expected.cancel()
                "noSsFullLinkPing/udpDelay: lossCount=" + (10 - udpDelayResult.size)
                // Same padding as the TCP probe: fills the list up to ten entries with the chosen
                // error counter.
                synchronized(udpDelayResult) {
                    for (i in 0..9) {
                        if (udpDelayResult.size < 10) {
                            udpDelayResult.add(listOf(error))
                        } else
                            break
                    }
                }
                selector?.shutdown()
                udpDelayResult
            }
        }
    }

    /**
     * Converts one server reply into hop counters, storing latency values in failCount and
     * error_no in successCount. Item latencies are treated as cumulative, so each counter after
     * the first holds the difference from the previous item. A final counter built with 2 holds
     * the round trip minus the last item's latency, and the list is then reversed. Example:
     * latencies 10, 25, 40 with a 55 ms round trip give 10, 15, 15, then 15, reversed so the
     * round-trip counter comes first.
     */
    private fun parseLatencyItems(response: Pair<Int, String>): List<PingCounter> {
        val items = ArrayList<PingCounter>()
        try {
            "noSsFullLinkPing:responseStr=" + response.second
            val server = JSONObject(response.second)
            val counters = server.getJSONArray("items")
            // An empty items array is turned into an exception so it takes the same error path as
            // malformed JSON.
            if (counters.length() <= 0) {
                throw IOException("read server response items' length are 0")
            }
            for (i in 0 until counters.length()) {
                val c = counters.getJSONObject(i)
                val latency = c.getInt("latency")
                val error = c.getString("error")
                val error_no = c.getInt("error_no")
                if (i == 0) {
                    val counter = PingCounter(1)
                    counter.successCount = error_no
                    counter.failCount = latency
                    counter.errorInfo = error
                    items.add(counter)
                } else {
                    val pre = counters.getJSONObject(i - 1)
                    val preValue = pre.getInt("latency")
                    val counter = PingCounter(1)
                    counter.successCount = error_no
                    counter.failCount = latency - preValue
                    counter.errorInfo = error
                    items.add(counter)
                }
            }
            val last = counters.getJSONObject(counters.length() - 1)
            // The result can be negative if the last item's latency exceeds the measured round
            // trip; it is stored as is.
            val clientDelay = response.first - last.getInt("latency")
            run { "noSsFullLinkPing: local delay=$clientDelay" }
            val counter = PingCounter(2)
            counter.failCount = clientDelay
            items.add(counter)
            items.reverse()
        } catch (ex: Exception) {
            // Any parse failure discards partial results and leaves a single error counter, so
            // callers always receive a non-empty list.
            items.clear()
            val counter = PingCounter(3)
            counter.successCount = ZalreToResult.exceptionError.first
            counter.errorInfo = String.format(ZalreToResult.exceptionError.second, ex.message)
            items.add(counter)
        }
        return items
    }
}
