/*
 * Chooses between a primary and a backup proxy node for a package, first by their validity flags
 * and, only when both are valid and different, by probing each one live. Each probe starts the
 * local proxy binary on its own port, waits for that port to accept connections, then fetches a
 * URL through a SOCKS bridge to it via ZalreTo.pingUrl. selectNode waits for both probes under one
 * shared timeout. It then cancels the probes, destroys every started process and reports both
 * results. It returns the backup only when the primary failed and the backup got HTTP 200.
 */
package app.boot

import android.content.Context
import android.util.Log
import app.info.DeviceInfo
import app.stats3.BiReporter
import lanvezo.LocalSocksServer
import com.galtenor.kxqp.ui.data.model.NodeBeanWrapper.NodeBean
import com.galtenor.kxqp.user.ProxyUser
import com.github.shadowsocks.bg.LocalProxyProcess
import zalreto.ZalreTo
import zalreto.ZalreToConfig
import zalreto.ZalreToResult
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeout
import ping.PingUtil
import proxy.AccelerationManager

class NodeSelectHelper(private val pkg: String) {
    private val logTag = "NodeSelectHelper"
    /**
     * Shared by every selectNode call on this instance: every process in it is destroyed at the
     * end of each selection, but entries are never removed.
     */
    private var processes = mutableListOf<Process>()
    /**
     * Used as the number of one-second attempts to reach the local port, so a started process gets
     * about five seconds to begin listening.
     */
    private val processCount = 5
    /**
     * The !! calls throw if ip, outUp or key is null; inside a probe this happens before its try
     * block, so the exception surfaces through await.
     */
    private fun buildArgs(context: Context, node: NodeBean, port: Int): ArrayList<String> {
        return arrayListOf(
            LocalProxyProcess.binaryPath(context, false),
            "-u",
            "-v",
            "-b", "::",
            //监听本地端口:
            "-l", port.toString(),
            "-t", "1200",
            //服务器地址
            "-s", node.ip!!,
            //端口
            "-p", node.port.toString(),
            "-k", node.outUp!!,
            "-m", node.key!!, "--rid", "0,${DeviceInfo.getDeviceId(context)}", "--nt",
            "1",
            "--abtest",
            //加速包名对应的acl
            "--acl", ProxyUser.getAclPath(context, pkg)
        )
    }

    /**
     * master 主节点
     * backUp 备用节点
     * timeout 超时时间
     * 返回选用的节点及其标记：主节点连接失败且备用节点连接成功时返回备用节点，否则返回主节点
     */
    suspend fun selectNode(
        context: Context, master: NodeBean?, backUp: NodeBean?, timeout: Int,
        scope: CoroutineScope
    ): Pair<NodeBean?, String> {
        //都为null则默认使用主节点
        val masterCopy = master to "master"
        val backUpCopy = backUp to "backup1"
        // Probing runs only when both nodes exist, both are valid and they are not equal; for
        // example, a valid master with an invalid backup returns the master without starting any
        // process.
        if (backUp == null) {
            return masterCopy
        }
        if (master == null) {
            return backUpCopy
        }
        if (master.isValidate && !backUp.isValidate) {
            return masterCopy
        }
        if (!master.isValidate && backUp.isValidate) {
            return backUpCopy
        }
        if (!master.isValidate && !backUp.isValidate) {
            return masterCopy
        }
        if (master == backUp) {
            return masterCopy
        }

        // The fixed ports 11099 and 11109 also key portAndCoroutines, and the later lookups depend
        // on them.
        val portAndNode = mapOf(
            11099 to master, 11109 to backUp
        )
        val portAndCoroutines: MutableMap<Int, Deferred<ZalreToResult>> = mutableMapOf()
        val zalreToConfig = ZalreToConfig("http://nodes.example/do_not_delete/noc.gif", true)
        // Both results start as timeout errors, so a probe still unfinished when the shared
        // timeout ends is reported and judged as a timeout.
        var masterRet: ZalreToResult =
            ZalreToResult(zalreToConfig, ZalreToResult.timeoutError.first, 0, ZalreToResult.timeoutError.second)
        var backUpRet: ZalreToResult =
            ZalreToResult(zalreToConfig, ZalreToResult.timeoutError.first, 0, ZalreToResult.timeoutError.second)
        portAndNode.forEach { (port, node) ->
            portAndCoroutines[port] = scope.async {
                val args = buildArgs(context, node, port)
                val process = ProcessBuilder(args).run {
                    directory(AccelerationManager.CoreInstance.context.noBackupFilesDir)
                    start()
                }
                processes.add(process)
                // If the coroutine was cancelled while the process was starting, the process is
                // destroyed here and ensureActive then throws CancellationException.
                if (!isActive) {
                    process.destroy()
                }
                ensureActive()

                //先连接本地ss服务
                var connected = false
                // A null result from tryConnect counts as connected.
                for (retry in 0 until processCount) {
                    if (PingUtil.tryConnect(port) == null) {
                        connected = true
                        break
                    }
                    delay(1000)
                }

                if (!connected) {
                    Log.e(logTag, "selectNode/$port: can't connected ss")
                    return@async ZalreToResult(
                        zalreToConfig, ZalreToResult.connectFailedError.first, 0, ""
                    );
                }
                //经本地socks代理走ss服务探测节点
                val local = LocalSocksServer(context)
                try {
                    val localPort = local.startListen(port);
                    // A port of 0 means the bridge could not bind.
                    if (localPort == 0) {
                        Log.e(logTag, "selectNode/$port: bindLocalPort failed")
                        return@async ZalreToResult(
                            zalreToConfig,
                            ZalreToResult.bridgeBindError.first,
                            0,
                            ZalreToResult.bridgeBindError.second
                        );
                    }
                    val proxy = Proxy(
                        Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", localPort)
                    );

                    // The value of the try becomes the deferred's result; finally stops the bridge
                    // on every path, cancellation included.
                    ZalreTo.pingUrl(zalreToConfig, timeout.toLong(), proxy)
                } catch (e: Exception) {
                    Log.e(logTag, "selectNode/$port: ex=${e.message} ", e)
                    ZalreToResult(
                        zalreToConfig,
                        ZalreToResult.exceptionError.first,
                        0,
                        ZalreToResult.exceptionError.second.format(e.message)
                    )
                } finally {
                    local.stopListen()
                }
            }
        }
        try {
            //相互等待
            try {
                // One budget covers startup, connecting and pinging. Both probes run in parallel,
                // so awaiting the backup after the master only uses the remaining time. If the
                // master's await finished before the timeout, masterRet keeps that value;
                // otherwise it stays a timeout error.
                withTimeout(timeout.toLong()) {
                    masterRet = portAndCoroutines[11099]!!.await()
                    backUpRet = portAndCoroutines[11109]!!.await()
                }
            } catch (e: TimeoutCancellationException) {
                //超时时备用节点的结果可能已经出来了，有则取用
                backUpRet = try {
                    // getCompleted throws if the backup has not finished, which keeps the timeout
                    // default.
                    portAndCoroutines[11109]!!.getCompleted()
                } catch (ignored: Exception) {
                    backUpRet
                }
            } catch (e: Exception) {
                // Any other failure, such as a probe throwing from buildArgs, takes whichever
                // results have already completed and marks the rest as exception errors carrying
                // this exception's message.
                masterRet = try {
                    portAndCoroutines[11099]!!.getCompleted()
                } catch (ignored: Exception) {
                    ZalreToResult(
                        zalreToConfig,
                        ZalreToResult.exceptionError.first,
                        0,
                        ZalreToResult.exceptionError.second.format(e.message)
                    )
                }
                backUpRet = try {
                    portAndCoroutines[11109]!!.getCompleted()
                } catch (ignored: Exception) {
                    ZalreToResult(
                        zalreToConfig,
                        ZalreToResult.exceptionError.first,
                        0,
                        ZalreToResult.exceptionError.second.format(e.message)
                    )
                }
            }
        } finally {
            // Cancelling the deferreds stops any probe still running, and destroying the processes
            // ends the local proxy binaries started for both nodes.
            portAndCoroutines.values.forEach { it.cancel() }
            //记得关闭进程
            processes.forEach { process ->
                process?.destroy()
            }
        }
        //埋点需求
        val reportMap: HashMap<String, String?> = hashMapOf(
            "game_packagename" to pkg,
            "open_situation" to "节点选择探测",
            "game_node_codeint" to masterRet.code.toString(),
            "game_node_delayint" to masterRet.delay.toString(),
            "is_sslocal_alive" to if (masterRet.code == ZalreToResult.connectFailedError.first) "否" else "是",
            "game_node_priority" to masterCopy.second,
            "node_IP" to master.ip,
            "game_node_2_codeint" to backUpRet.code.toString(),
            "game_node_2_delayint" to backUpRet.delay.toString(),
            "2_is_sslocal_alive" to if (backUpRet.code == ZalreToResult.connectFailedError.first) "否" else "是",
            "game_node_2_priority" to backUpCopy.second,
            "node_2_IP" to backUp.ip
        )
        // A connectFailedError code is reported as the local proxy not being alive.
        BiReporter.reportStartGame(reportMap)
        //探测结果：主节点成功或备用节点也失败时使用主节点
        if (masterRet.code == HttpURLConnection.HTTP_OK || backUpRet.code != HttpURLConnection.HTTP_OK) {
            // For example, master 200 gives the master; master timeout with backup 200 gives the
            // backup; both failing gives the master.
            return masterCopy
        } else {
            return backUpCopy
        }
    }
}
