/*
 * Measures the round-trip delay and loss to a host in two ways: by running the system ping binary
 * and parsing its output lines, or by sending numbered UDP datagrams and timing replies that echo
 * the same tags. Both delay paths send count + 2 probes so that getTrimmedMean can drop the
 * highest and lowest sample and still average about count values. It then truncates the result to
 * two decimals through round. Each path returns a Pair of mean delay in milliseconds and loss as a
 * fraction from 0 to 1, where -1 means no loss figure was obtained. tryConnect separately checks
 * whether a loopback TCP port accepts connections.
 */
package ping

import android.os.SystemClock
import android.util.Log
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.DatagramChannel
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.nio.channels.SocketChannel
import kotlin.math.max
import kotlin.math.min

object PingUtil {
    private const val TAG = "PingUtil"
    private const val OS_IP = "127.0.0.1"

    /**
     * 验证端口是否可用
     */
    fun tryConnect(port: Int = 11089): Throwable? {
        // Returns null when the connection succeeds; `use` closes it right away. Otherwise returns
        // the exception thrown, such as a refused connection.
        return kotlin.runCatching {
            SocketChannel.open().use {
                it.connect(InetSocketAddress(OS_IP, port))
            }
        }.exceptionOrNull()
    }

    /**
     * 执行ping命令，收集延迟、丢包和未知主机的输出行
     */
    fun ping(host: String, count: Int, interval: Float, timeout: Int): List<String> {
        // Intervals below 0.2 are raised to 0.2 before being interpolated into the command, so
        // 0.5f is passed as "0.5".
        val interval = kotlin.math.max(interval, 0.2f).toFloat()
        // A -w deadline is added only when timeout exceeds 1; with timeout 0 or 1, ping stops
        // after count probes.
        val cmd = if (timeout > 1) {
            arrayOf("ping", "-c", "$count", "-i", "$interval", "-w", "$timeout", host)
        } else {
            arrayOf("ping", "-c", "$count", "-i", "$interval", host)
        }
        val infoList = mutableListOf<String>()
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec(cmd)
            process?.apply {
                // stdout is read to its end before stderr is read. Only reply lines with time= and
                // the summary line with packet loss are kept.
                inputStream.bufferedReader().forEachLine {
                    if (it.contains("time=") || it.contains("packet loss")) {
                        infoList.add(it)
                    }
                }
                errorStream.bufferedReader().forEachLine {
                    if (it.contains("unknown host")) {
                        infoList.add(it)
                    }
                }
                waitFor()
            }
        } catch (ex: Exception) {
            // 执行失败时返回已收集的结果
        } finally {
            // destroy runs even after an exception, so the child process does not outlive the
            // call.
            process?.destroy()
        }
        return infoList
    }

    /**
     * 去除最大值最小值后的平均值，保留2位小数
     */
    fun getTrimmedMean(arr: List<Float>): Float {
        // With two or fewer samples nothing is left after trimming, so 0 is returned.
        if (arr.size <= 2) {
            return 0F
        }
        var sum = 0F
        // Exactly one max and one min are removed from the sum, even when several samples share
        // that value. Example: [10, 20, 30, 100] sums to 160, minus 100 and 10 gives 50, over 2
        // gives 25.0.
        var maxValue = 0F
        var minValue = 10000F
        for (itemValue in arr) {
            sum += itemValue
            maxValue = max(maxValue, itemValue)
            minValue = min(minValue, itemValue)
        }
        return round((sum - maxValue - minValue) / (arr.size - 2F), 2)
    }

    /**
     * 保留n位小数
     */
    fun round(v: Float, n: Int): Float {
        // Going through toString uses the float's printed decimal, and DOWN truncates toward zero,
        // so 12.349 becomes 12.34.
        val bi = java.math.BigDecimal(v.toString())
        return bi.setScale(n, RoundingMode.DOWN).toFloat()
    }

    /**
     * 去除最大值最小值后的平均延迟
     */
    fun pingDelayTrimmedMean(host: String, count: Int, interval: Float, timeout: Int): Pair<Float, Float> {
        // Two extra probes are requested so the trimmed mean still rests on about count samples.
        val log = ping(host, count + 2, interval, timeout)
        if (log.isEmpty()) {
            Log.e(TAG, "pingDelayTrimmedMean: get log size is empty")
            return Pair(0F, -1F)
        }
        val validate = mutableListOf<Float>()
        // pattern captures the text between time= and ms, e.g. 12.3 from "time=12.3 ms". pattern2
        // captures the summary percentage, so 25% becomes loss 0.25.
        val pattern = Regex("time=(.*?) ms", RegexOption.IGNORE_CASE)
        val pattern2 = Regex("received, .*?([\\d.]+)% packet loss", RegexOption.IGNORE_CASE)
        var loss = -1F
        for (item in log) {
            val match = pattern.find(item)
            if (match != null && match.groupValues.size >= 2) {
                val value = match.groupValues[1]
                value.toFloatOrNull()?.let { floatValue -> validate.add(floatValue) }
            }
            val match2 = pattern2.find(item)
            if (match2 != null && match2.groupValues.size >= 2) {
                val value = match2.groupValues[1]
                value.toFloatOrNull()?.let { floatValue -> loss = floatValue / 100F }
            }
            // Unknown-host lines come from stderr, after all stdout lines, and set loss to 1
            // whatever was parsed before.
            if (item.contains("unknown host")) {
                loss = 1F
            }
        }
        // 如果检测到的延迟数值大于2的话，使用去除最大值最小值计算平均延迟
        if (validate.size > 2) {
            val meanDelay = getTrimmedMean(validate)
            return Pair(meanDelay, loss)
        } else if (validate.isNotEmpty()) {
            return Pair(round(validate.sum()/validate.size, 2), loss)
        } else {
            Log.e(TAG, "pingDelayTrimmedMean: validate delay is empty")
            return Pair(0F, loss)
        }
    }

    /**
     * udp协议获取平均延迟
     */
    fun udpPingDelayTrimmedMean(host: String, count: Int,  timeout: Int): Pair<Float, Float> {
        // A blank host returns (0, -1) before any selector or channel is opened.
        if (host.isBlank()) {
            Log.e(TAG, "udpPing: host is empty,host=${host}")
            return Pair(0F, -1F)
        }
        val packet = count + 2
        val selector = Selector.open()
        // The selector and the channel are both closed by `use` when the block returns.
        selector.use { _ -> DatagramChannel.open().use { channel ->
            channel.configureBlocking(false)
            channel.register(selector, SelectionKey.OP_READ)
            // 发送数据包
            repeat(packet) { i ->
                val data = "OK$i".toByteArray()
                channel.send(ByteBuffer.wrap(data), InetSocketAddress(host, 4444))
            }
            // 等待响应
            val startTime = SystemClock.elapsedRealtime()

            var receivedPackets = 0

            val delayArr = FloatArray(packet)
            val buffer = ByteBuffer.allocate(64)

            while (receivedPackets != packet) {
                // With timeout 0, selectNow is used, and the first empty poll already meets
                // elapsed >= 0, so the loop exits without waiting.
                val readyChannels = if (timeout > 0) selector.select(timeout * 1000L) else selector.selectNow()
                if (readyChannels == 0 && SystemClock.elapsedRealtime() - startTime >= timeout * 1000L) {
                    Log.e(TAG, "udpPing: wait response time out")
                    break // 超时退出循环
                }
                val keys = selector.selectedKeys()
                for (key in keys) {
                    if (key.isReadable) {
                        val packetChannel = key.channel() as DatagramChannel
                        // receive returns null once no datagram is queued, which ends draining for
                        // this wakeup.
                        while (true) {
                            buffer.clear()
                            val receivedAddress = packetChannel.receive(buffer)
                            // 非阻塞情况下读取完毕
                            if (receivedAddress == null) {
                                break
                            }
                            buffer.flip()
                            val receivedData = String(buffer.array(), 0, buffer.limit())
                            // Indices are checked from highest down so that a reply for OK12 is
                            // not claimed by OK1, whose tag is a substring of it. The payload is
                            // uppercased first, so "ok3" also matches.
                            for (i in packet - 1 downTo 0) {
                                val code = "OK$i"
                                if (receivedData.uppercase().contains(code)) {
                                    delayArr[i] = (SystemClock.elapsedRealtime() - startTime).toFloat()
                                    receivedPackets++
                                    break
                                }
                            }
                        }
                    }
                }
            }
            // 收集有效延迟
            val validate = mutableListOf<Float>()
            // Unanswered slots still hold 0 and are skipped.
            for (i in 0 until packet) {
                if (delayArr[i] > 0) {
                    validate.add(delayArr[i])
                }
            }
            // 去除最大值最小值后的平均延迟
            if (validate.size > 2) {
                val meanDelay = getTrimmedMean(validate)
                // Loss is unanswered over sent, truncated, e.g. 2 missing of 12 gives 0.16.
                val lossPack = packet - validate.size
                return Pair(meanDelay, round(lossPack.toFloat() / packet, 2))
            } else {
                Log.e(TAG, "udpPing: validate delay less than 2")
                // Fewer than three replies report zero delay and full loss, however many did
                // arrive.
                return Pair(0F, 1F)
            }
        }}
    }
}
