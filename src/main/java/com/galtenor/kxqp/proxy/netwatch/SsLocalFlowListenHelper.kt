/*
 * Receives per-app traffic counters as datagrams on a local socket and passes them on to
 * observers. A single lazily created instance binds the socket once. startListen runs a background
 * read loop that decodes each datagram into three down/up counter pairs plus a package name,
 * caches the latest result per package and notifies observers with that name, or with the
 * exception if the loop fails. Observers then fetch a snapshot through getFlowResult. The loop
 * runs until stopListen finds no observers left or is forced, and a generation counter stops an
 * old loop from running next to a restarted one.
 */
package com.galtenor.kxqp.proxy.netwatch

import android.net.LocalSocket
import android.net.LocalSocketAddress
import android.text.TextUtils
import android.util.Log
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import log.Logger
import java.nio.ByteBuffer
import java.util.Observable
import java.util.Observer
import kotlin.math.pow

/**
 * des:
 * ss流量监听的类。
 * 可监听总流量、游戏流量、下载流量
 * 协议：
 *   消息体：
 *       总流量    [0,16)字节，[downFlow][upFlow]
 *       游戏流量  [16,32)字节，[downFlow][upFlow]
 *       下载流量  [32,48)字节，[downFlow][upFlow]
 *       pkg长度  第48字节
 *       pkg      从第49字节开始
 */
class SsLocalFlowListenHelper private constructor() {
    /**
     * Starts true so the first startListen launches the loop; the worker checks it only after each
     * read returns, so a stop takes effect on the next datagram.
     */
    @Volatile
    private var stopped: Boolean = true
    /**
     * Bumped on every start; each loop keeps its own value and quits once they differ, so after a
     * stop and quick restart the old loop, still blocked in read, exits instead of sending
     * duplicate notifications.
     */
    @Volatile
    private var generation: Int = 0
    /**
     * Holds only the most recent decoded message per package; each new datagram replaces the entry
     * rather than adding to it.
     */
    private val flowResults: MutableMap<String, SsLocalFlowResult> = LinkedHashMap()
    private val observable = FlowObservable()
    /**
     * Bound once, when the singleton is built, to "stat_path" in Android's abstract socket
     * namespace; a bind failure is only logged and the same socket is still read from later.
     */
    private var localSocket: LocalSocket = LocalSocket(LocalSocket.SOCKET_DGRAM).apply {
        try {
            bind(LocalSocketAddress("stat_path"))
            Log.e(TAG, "SsLocalFlowListenHelper/start server")
        } catch (ex: Exception) {
            Log.e(TAG, "SsLocalFlowListenHelper/bindAddress ex=${ex}")
        }
    }
    private val gson: Gson = Gson()

    companion object {
        private const val TAG = "SsLocalFlowListenHelper"

        // Lets the nested data classes reach the shared Gson for toString, creating the singleton
        // on first use.
        fun getGson(): Gson {
            return InstanceHolder.getInstance().getGson2()
        }

        @JvmStatic
        fun getInstance(): SsLocalFlowListenHelper {
            return InstanceHolder.getInstance()
        }
    }

    private object InstanceHolder {
        private val instance = SsLocalFlowListenHelper()
        fun getInstance() = instance
    }

    fun getGson2(): Gson {
        return gson
    }

    /**
     * Returns a detached copy so callers cannot change the cached entry; an unknown package gives
     * a result with every counter at zero.
     */
    fun getFlowResult(pkgName: String): SsLocalFlowResult {
        return if (flowResults[pkgName] == null) {
            SsLocalFlowResult(pkgName)
        } else {
            flowResults[pkgName]?.copy() ?: SsLocalFlowResult(pkgName)
        }
    }

    /**
     *
     * downFlow|upFlow = 16 byte 2 个 long，按大端排序，所以需要进行编码
     *
     * @param byteArray byte[]
     * @return Array<Long> ，Pair<downFlow,upFlow>
     */
    @Throws(IllegalArgumentException::class)
    private fun parseFlow(byteArray: ByteArray): Array<Long> {
        // Callers pass exactly 16 bytes; a shorter array throws, which inside the read loop ends
        // listening through its catch block.
        if (byteArray.size < 16) {
            throw IllegalArgumentException("SsLocalFlowListenHelper/parseFlow,arraySize < 16")
        }
        // Reversing all 16 bytes and reading each half big-endian means downFlow is bytes 8..15 of
        // the slice read little-endian and upFlow is bytes 0..7 read little-endian; a slice whose
        // byte 8 is 1 and all others 0 gives downFlow 1, upFlow 0.
        val downFlowBytes = byteArray.reversedArray()
        val downFlowByteBuffer = ByteBuffer.allocate(8).put(downFlowBytes, 0, 8)
        downFlowByteBuffer.flip()

        val downFlow =
            downFlowByteBuffer.long.let { if (it < 0) it + 2.0.pow(64.0).toLong() else it }

        val upFlowByteBuffer = ByteBuffer.allocate(8).put(downFlowBytes, 8, 8)
        upFlowByteBuffer.flip()
        val upFlow = upFlowByteBuffer.long.let { if (it < 0) it + 2.0.pow(64.0).toLong() else it }

        return arrayOf(downFlow, upFlow)
    }

    /**
     * 监听本地ss端口的发送数据
     *
     */
    fun startListen(): Observable {
        // While already listening this starts nothing and returns the same observable, so several
        // callers share one loop.
        if (stopped) {
            stopped = false
            val gen = ++generation
            ThreadPool.io {
                try {
                    val inputStream = localSocket.inputStream
                    val buffer = ByteArray(1024)
                    while (!stopped && gen == generation) {
                        val receiveDataLen: Int = inputStream?.read(buffer) ?: 0
                        // The three counter blocks fill bytes 0..47 and byte 48 holds the name
                        // length, so a datagram of 48 bytes or fewer is logged and skipped.
                        if (receiveDataLen > 48) {// 3 段流量共 48 字节
                            //pkg 长度
                            val appLength = buffer[48].toInt()
                            // The length byte is signed: 128 or more reads as negative, leaves pkg
                            // empty and drops the datagram; a length of 12 takes the name from
                            // bytes 49..60.
                            var pkg = ""
                            if (appLength > 0) {
                                val appBuffer = buffer.copyOfRange(49, 49 + appLength)
                                pkg = String(appBuffer, Charsets.UTF_8)
                            }
                            if (TextUtils.isEmpty(pkg)) {
                                Logger.e(TAG, "startListen/parse pkg is empty")
                                continue
                            }
                            val result = SsLocalFlowResult(pkg)
                            //截取总流量部分
                            val totalFlow = buffer.copyOfRange(0, 16).run {
                                parseFlow(this).run {
                                    SsLocalFlowData(this[0], this[1])
                                }
                            }
                            result.setTotalFlow(totalFlow)
                            //截取游戏流量
                            val appFlow = buffer.copyOfRange(16, 32).run {
                                parseFlow(this).run {
                                    SsLocalFlowData(this[0], this[1])
                                }
                            }
                            result.setGameFlow(appFlow)
                            //截取下载流量
                            val downloadFlow = buffer.copyOfRange(32, 48).run {
                                parseFlow(this).run {
                                    SsLocalFlowData(this[0], this[1])
                                }
                            }
                            result.setDownFlow(downloadFlow)

                            //缓存每个pkg的流量
                            flowResults[pkg] = result
                            // Observers get only the package name and must call getFlowResult for
                            // the counters; the cache is written first so that lookup sees the new
                            // values.
                            observable.notifyObservers(pkg)

                            Logger.d(TAG, "startListen:receiveData = $result")

                        } else {
                            Logger.e(
                                TAG,
                                "startListen:receiveDataLen = $receiveDataLen,input=${inputStream}"
                            )
                        }
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "SsLocalFlowListenHelper/exception = ${e.message}")
                    e.printStackTrace()
                    // Observers may receive an exception instead of a package name, so their
                    // update must handle both; the forced stop that follows clears every observer.
                    observable.notifyObservers(e)
                    stopListen(true)//异常 强制停止
                }
            }
        }
        return observable
    }

    fun removeObserver(observer: Observer) {
        this.observable.deleteObserver(observer)
        // Stops the loop only when this was the last observer.
        stopListen()
    }

    /**
     * 没有任何观察者，就停止监听
     * @param force Boolean
     */
    fun stopListen(force: Boolean = false) {
        Logger.d(
            TAG,
            "SsLocalFlowListenHelper/stopListen,force=$force,remainingObserver=${this.observable.countObservers()}"
        )
        // Without force, remaining observers keep the loop running.
        if (this.observable.countObservers() == 0 || force) {//没有任何观察者了
            this.stopped = true
            this.observable.deleteObservers()
        }

    }

    class FlowObservable : Observable() {
        /**
         * java.util.Observable delivers only when its changed flag is set, so setting it here
         * makes every call reach observers.
         */
        override fun notifyObservers(result: Any) {
            setChanged()
            super.notifyObservers(result)
        }
    }

    /**
     * The flow fields live in the class body, so the generated equals and hashCode cover only pkg:
     * two results for the same package compare equal whatever their counters.
     */
    data class SsLocalFlowResult(@SerializedName("pkg") private val pkg: String) {

        @SerializedName("totalFlow")
        private var totalFlow: SsLocalFlowData = SsLocalFlowData()

        @SerializedName("gameFlow")
        private var gameFlow: SsLocalFlowData = SsLocalFlowData()

        @SerializedName("downFlow")
        private var downFlow: SsLocalFlowData = SsLocalFlowData()
        /**
         * Builds new counter objects for all three blocks, so setters called on the returned copy
         * leave the cached entry unchanged.
         */
        fun copy(): SsLocalFlowResult {
            return SsLocalFlowResult(pkg).apply {
                this.totalFlow = SsLocalFlowData(
                    this@SsLocalFlowResult.totalFlow.getDownFlow(),
                    this@SsLocalFlowResult.totalFlow.getUpFlow()
                )
                this.gameFlow = SsLocalFlowData(
                    this@SsLocalFlowResult.gameFlow.getDownFlow(),
                    this@SsLocalFlowResult.gameFlow.getUpFlow()
                )
                this.downFlow = SsLocalFlowData(
                    this@SsLocalFlowResult.downFlow.getDownFlow(),
                    this@SsLocalFlowResult.downFlow.getUpFlow()
                )
            }
        }

        fun setTotalFlow(totalFlow: SsLocalFlowData) {
            this.totalFlow = totalFlow
        }

        fun setGameFlow(gameFlow: SsLocalFlowData) {
            this.gameFlow = gameFlow
        }

        fun setDownFlow(downFlow: SsLocalFlowData) {
            this.downFlow = downFlow
        }

        fun getDownFlow(): SsLocalFlowData {
            return downFlow
        }

        fun getGameFlow(): SsLocalFlowData {
            return gameFlow
        }

        override fun toString(): String {
            return getGson().toJson(this)
        }
    }

    data class SsLocalFlowData(
        @SerializedName("downFlow") private val downFlow: Long = 0,
        @SerializedName("upFlow") private val upFlow: Long = 0
    ) {
        fun getDownFlow(): Long {
            return downFlow
        }

        fun getUpFlow(): Long {
            return upFlow
        }

        /** Both directions together. */
        val total: Long get() = downFlow + upFlow

        /**
         * total has no backing field, so Gson leaves it out and the JSON holds only downFlow and
         * upFlow.
         */
        override fun toString(): String {
            return getGson().toJson(this)
        }
    }


}
