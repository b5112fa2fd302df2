/*
 * Runs a set of HTTP probes through the local proxy and turns the outcome into a flat string map
 * for reporting. ping stores the result callback and stops early on an unsupported emulator.
 * Otherwise startPing tries up to five times, on a background coroutine, to connect to the proxy;
 * doPing then runs ZalreTo against the targets built once in the constructor. Every path, whether
 * it succeeds or fails, hands a FullLinkPingState and the retry count to the callback.
 * reportPingResults maps per-target codes and delays, two hop lists and connectivity into fixed
 * keys, and putFullLinkDelay summarises each hop list.
 */
package app.boot

import android.content.Context
import android.os.SystemClock
import android.webkit.WebSettings
import lanvezo.AclManager
import app.download5.GameInfoCache
import app.util.ConnectionChecker
import app.util.DeviceFlags
import com.galtenor.kxqp.gs.util.EmulatorUtil
import com.galtenor.kxqp.ui.vip.VipManager
import com.github.shadowsocks.bg.LocalProxyProcess
import common.AppContextHolder
import zalreto.FullLinkPingState
import zalreto.ZalreTo
import zalreto.ZalreToConfig
import zalreto.ZalreToResult
import zalreto.PingCounter
import zalreto.asZalreToDispatcher
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import log.Logger
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import ping.PingUtil
import java.util.HashMap

/**
 * Only the application context is kept; packageName selects the game whose detect URL may become
 * an extra probe target.
 */
class ZalreToHelper(context: Context, packageName: String?) {
    val logTag = "ZalreToHelper"
    private val appContext: Context = context.applicationContext

    /**
     * Receives this helper, the ping state and the number of the last failed connection attempt;
     * it is lateinit, so ping must set it before anything invokes it, or access throws.
     */
    lateinit var pingResultCallBack: (ZalreToHelper, FullLinkPingState, Int) -> Unit
    private var packageName = packageName
    /**
     * Built once during construction, so appContext and packageName must stay declared above this
     * line; initializers run top to bottom and createPingTargets reads both.
     */
    private val pingTargets: List<ZalreToConfig> = createPingTargets(this.packageName)
    /**
     * Stays 0 when the first connection attempt succeeds; after failures it holds the number of
     * the last failed attempt, from 1 to 5.
     */
    var currentRepeatCount = 0
    /**
     * Summarises one hop list into the reporter under key names chosen by isTcp. Each inner list
     * is one channel; a channel counts as lost when it is empty or has an entry with a non-zero
     * successCount, which is then used as an error code. failCount values are summed as delays:
     * type 2 entries feed the domestic figures and the hop count, and type 1 entries feed the
     * overseas figures.
     */
    private fun putFullLinkDelay(
        reporter: HashMap<String, String>,
        list: List<List<PingCounter>>?,
        isTcp: Boolean
    ) {
        val protocol = if (isTcp) {
            "TCP"
        } else {
            "UDP"
        }
        val errorCode: String
        val errorMsg: String
        val avgTime: String
        val domesticDelay: String
        val overseaDelay: String
        val packageRate: String
        val overseaError: String
        val domesticError: String
        // Both branches fill the same eight names, so the rest of the method writes TCP and UDP
        // results the same way.
        if (isTcp) {
            errorCode = "full_link_tcp_err_code"
            avgTime = "full_link_node_tcp_delay"
            errorMsg = "full_link_tcp_err_msg"
            domesticDelay = "domestic_node_tcp_delay"
            overseaDelay = "overseas_node_tcp_delay"
            packageRate = "full_link_tcp_package_rate"
            overseaError = "overseas_node_tcp_error"
            domesticError = "domestic_node_tcp_error"
        } else {
            errorCode = "full_link_udp_err_code"
            avgTime = "full_link_node_udp_delay"
            errorMsg = "full_link_udp_err_msg"
            domesticDelay = "domestic_node_udp_delay"
            overseaDelay = "overseas_node_udp_delay"
            packageRate = "full_link_udp_package_rate"
            overseaError = "overseas_node_udp_error"
            domesticError = "domestic_node_udp_error"
        }
        try {
            // A null list writes only the error code and message; the delay and rate keys stay
            // absent.
            if (list == null) {
                reporter[errorCode] = ZalreToResult.proceedDataError.first.toString()
                reporter[errorMsg] = String.format(ZalreToResult.proceedDataError.second, "response is null")
                return
            }
            var firstHopDelay = 0
            var firstHopCount = 0
            var lastHopDelay = 0
            var errorInfo: String? = null
            var errorCodeInt: Int? = null
            var firstHopErrorCode: Int? = null
            var lastHopErrorCode: Int? = null
            // These defaults are written before any parsing, so a later early return or exception
            // still leaves the code, delay and rate keys present.
            reporter[errorCode] = "200"
            reporter[avgTime] = "0"
            reporter[domesticDelay] = "0"
            reporter[overseaDelay] = "0"
            reporter[packageRate] = "0"
            // An empty list is treated as total loss: rate 1.00 plus a processing error.
            if (list.isEmpty()) {
                reporter[packageRate] = "1.00"
                reporter[errorCode] = ZalreToResult.proceedDataError.first.toString()
                reporter[errorMsg] = String.format(ZalreToResult.proceedDataError.second, "response is empty")
                return
            }
            val lossPingData = mutableListOf<List<PingCounter>>()
            val correctData = mutableListOf<List<PingCounter>>()
            for (channelCounter in list) {
                // An empty channel starts as an error, so it lands in lossPingData and no hop from
                // it adds to the delays.
                var isError = channelCounter.isEmpty()
                for (udp in channelCounter) {
                    if (udp.type == 2) {
                        firstHopDelay += udp.failCount
                        firstHopCount++
                        if (udp.successCount != 0 && firstHopErrorCode == null) {
                            firstHopErrorCode = udp.successCount
                        }
                    } else if (udp.type == 1) {
                        lastHopDelay += udp.failCount
                        if (udp.successCount != 0 && lastHopErrorCode == null) {
                            lastHopErrorCode = udp.successCount
                        }
                    }
                    // Hops with successCount 0 are fine and scanning continues; the first non-zero
                    // one ends this channel, so hops after it add nothing to the delay sums.
                    if (udp.successCount == 0) {
                        continue
                    }
                    // the first failing hop of any channel supplies the reported error
                    if (errorCodeInt == null) {
                        errorInfo = udp.errorInfo
                        errorCodeInt = udp.successCount
                    }
                    isError = true
                    break
                }
                if (isError) {
                    lossPingData.add(channelCounter)
                } else {
                    correctData.add(channelCounter)
                }
            }
            val lossPackCount = lossPingData.size
            // Lost channels divided by all channels, rounded with PingUtil.round to two places;
            // for example, 1 lost out of 4 gives 0.25.
            val packLossRate = PingUtil.round((lossPackCount.toFloat() / list.size), 2)
            Logger.d(
                logTag, "putNoSsFullLinkDelay/$protocol: lossPackCount=" + lossPackCount
                    + ",size=" + list.size
                    + ",packLossRate=" + packLossRate
                    + ",errorCode=" + errorCodeInt
                    + ",errorMsg=" + errorInfo
            )
            reporter[packageRate] = packLossRate.toString()
            // Only when at least one channel failed is the 200 default replaced by the first
            // recorded error code, or by a processing error if none was captured.
            if (lossPingData.isNotEmpty()) {
                reporter[errorCode] = errorCodeInt?.toString() ?: ZalreToResult.proceedDataError.first.toString()
                reporter[errorMsg] = errorInfo ?: String.format(ZalreToResult.proceedDataError.second, "errorChain's list is empty")
            }
            // With no clean channel, loss is reported as 1.00 whatever the computed rate was.
            if (correctData.isEmpty()) {
                reporter[avgTime] = "0"
                reporter[packageRate] = "1.00"
            }
            // When no type 2 hop was seen, both sums become 5000 over a count of 1. Domestic and
            // overseas then read 5000 and the full link 10000, and the error fields report -1
            // unless a hop error code was recorded.
            if (firstHopCount == 0) {
                firstHopDelay = 5000
                firstHopCount = 1
                lastHopDelay = firstHopDelay
            }
            // Both averages divide by the type 2 count, so type 1 entries are averaged over it
            // too. Example: type 2 failCounts 30 and 50 with type 1 failCounts 200 and 400 give
            // domestic 40, overseas 300 and full link 340.
            val domestic = (firstHopDelay / firstHopCount)
            val oversea = (lastHopDelay / firstHopCount)
            reporter[domesticDelay] = domestic.toString()
            reporter[overseaDelay] = oversea.toString()
            reporter[avgTime] = ((firstHopDelay + lastHopDelay) / firstHopCount).toString()
            // Order of precedence: a recorded hop error code first, then -1 above 500, then 200
            // for any positive value, otherwise the overall first error code or 0.
            reporter[overseaError] = when {
                lastHopErrorCode != null -> {
                    lastHopErrorCode.toString()
                }
                oversea > 500 -> {
                    "-1"
                }
                oversea > 0 -> {
                    "200"
                }
                else -> {
                    errorCodeInt?.toString() ?: "0"
                }
            }
            reporter[domesticError] = when {
                firstHopErrorCode != null -> {
                    firstHopErrorCode.toString()
                }
                domestic > 500 -> {
                    "-1"
                }
                domestic > 0 -> {
                    "200"
                }
                else -> {
                    errorCodeInt?.toString() ?: "0"
                }
            }
            Logger.d(
                logTag,
                "putNoSsFullLinkDelay/" + protocol + ": avgDomesticDelay=" + reporter[domesticDelay]
                    + ",avgOverseaDelay="
                    + reporter[overseaDelay]
                    + ",avgFullLinkDelay="
                    + reporter[avgTime]
                    + ",validCount="
                    + firstHopCount
            )
        } catch (e: Throwable) {
            // Any throw while processing overwrites the error code and message but keeps whatever
            // delay and rate keys were already written.
            Logger.e(logTag, "putNoSsFullLinkDelay: ex when proceed data,msg=" + e.message)
            reporter[errorCode] = ZalreToResult.proceedDataError.first.toString()
            reporter[errorMsg] = String.format(ZalreToResult.proceedDataError.second, e.message)
        }
    }

    /**
     * Fills reportValue from one finished run; existing keys are overwritten, and keys for targets
     * missing from the results are left untouched.
     */
    fun reportPingResults(reportValue: HashMap<String, String>, fullLinkPingResult: FullLinkPingState) {
        val serviceResult = fullLinkPingResult.fullLinkPingResult.first
        // When present, this exception turns a timeout result into a bridge error that carries its
        // message.
        val e = fullLinkPingResult.fullLinkPingResult.second
        val baiduResult = fullLinkPingResult.pingNode
        // This is an anonymous function rather than a lambda, so each return below only ends
        // handling of the current result and moves on to the next.
        serviceResult.forEach(fun(zalreToResult: ZalreToResult) {
            Logger.d(
                logTag,
                "pingTest: url(" + zalreToResult.config + ")"
                    + ",code=" + zalreToResult.code
                    + ",time=" + zalreToResult.delay
            )
            // The checks are exclusive: a result matching the game or login probe URL never
            // reaches the download branch.
            if (isGameTarget(zalreToResult)) {
                if (zalreToResult.code == ZalreToResult.timeoutError.first && e != null) {
                    reportValue["game_node_codeint"] = ZalreToResult.bridgeError.first.toString()
                    reportValue["game_node_delayint"] = zalreToResult.delay.toString()
                    reportValue["game_err_msg"] = String.format(ZalreToResult.bridgeError.second, e.message)
                } else {
                    reportValue["game_node_codeint"] = zalreToResult.code.toString()
                    reportValue["game_node_delayint"] = zalreToResult.delay.toString()
                    zalreToResult.errorMessage?.also {
                        reportValue["game_err_msg"] = it
                    }
                }
                return
            }
            if (isLoginTarget(zalreToResult)) {
                if (zalreToResult.code == ZalreToResult.timeoutError.first && e != null) {
                    reportValue["login_node_codeint"] = ZalreToResult.bridgeError.first.toString()
                    reportValue["login_node_delayint"] = zalreToResult.delay.toString()
                    reportValue["login_err_msg"] = String.format(ZalreToResult.bridgeError.second, e.message)
                } else {
                    reportValue["login_node_codeint"] = zalreToResult.code.toString()
                    reportValue["login_node_delayint"] = zalreToResult.delay.toString()
                    zalreToResult.errorMessage?.also {
                        reportValue["login_err_msg"] = it
                    }
                }
                return
            }
            // When proxied, the fallback download probe and the game's detect URL share the
            // download keys. The direct copy of the detect URL goes to the straight_resources keys
            // instead, without the timeout-to-bridge rewrite.
            if (isDownloadTarget(zalreToResult) || isGameDetectUrl(zalreToResult)) {
                if (zalreToResult.config.useProxy) {
                    if (zalreToResult.code == ZalreToResult.timeoutError.first && e != null) {
                        reportValue["download_node_codeint"] = ZalreToResult.bridgeError.first.toString()
                        reportValue["download_node_delayint"] = zalreToResult.delay.toString()
                        reportValue["download_err_msg"] = String.format(ZalreToResult.bridgeError.second, e.message)
                    } else {
                        reportValue["download_node_codeint"] = zalreToResult.code.toString()
                        reportValue["download_node_delayint"] = zalreToResult.delay.toString()
                        zalreToResult.errorMessage?.also {
                            reportValue["download_err_msg"] = it
                        }
                    }
                } else {
                    reportValue["straight_resources_code"] = zalreToResult.code.toString()
                    reportValue["straight_resources_delay"] = zalreToResult.delay.toString()
                    zalreToResult.errorMessage?.also {
                        reportValue["straight_resources_err_msg"] = it
                    }
                }
            }
        })
        // Each missing piece of the pingNode data is reported as -1.
        val baiduDelay = baiduResult?.baiduPosition?.first?.toString() ?: "-1"
        reportValue["baidu_delay"] = baiduDelay
        val baiduLossRate = baiduResult?.baiduPosition?.second?.toString() ?: "-1"
        reportValue["baidu_loss_rate"] = baiduLossRate
        val nodeDelay = baiduResult?.nodePosition?.first?.toString() ?: "-1"
        reportValue["domestic_node_delay"] = nodeDelay
        val nodeLossRate = baiduResult?.nodePosition?.second?.toString() ?: "-1"
        reportValue["domestic_node_loss_rate"] = nodeLossRate
        // Records one of two fixed labels, depending on whether ConnectionChecker sees no network
        // at all.
        val isInternet = if (ConnectionChecker.isNoNetwork(appContext)) "否" else "是"
        reportValue["is_-4_code"] = isInternet
        // routeHopsA is reported under the TCP keys and routeHopsB under the UDP keys.
        putFullLinkDelay(reportValue, fullLinkPingResult.routeHopsA, true)
        putFullLinkDelay(reportValue, fullLinkPingResult.routeHopsB, false)
    }

    /**
     * Written on the ping coroutine and by stopPing from any thread; it is volatile so the retry
     * loop sees a stop request.
     */
    @Volatile
    var running = false
    /**
     * Only stops further connection attempts; this flag does not interrupt a doPing already in
     * progress.
     */
    fun stopPing() {
        running = false
    }

    /**
     * Runs one probe round, passing 5000 ms to ZalreTo.ping; the callback receives the state
     * ZalreTo reports. If ping throws, every target gets the same exception error with delay 0,
     * the callback is invoked with no exception in the pair, and the ZalreTo instance is
     * cancelled.
     */
    suspend fun doPing() {
        val zalreTo = ZalreTo()
        try {
            // The start time is taken before ping so that the log in the completion lambda shows
            // the whole round in milliseconds.
            val start = SystemClock.elapsedRealtime()
            zalreTo.ping(appContext, pingTargets, 5000L) { state ->
                val end = SystemClock.elapsedRealtime()
                Logger.d(logTag, "pingTest:finish,totalTime=" + (end - start))
                pingResultCallBack.invoke(this, state, currentRepeatCount)
            }
        } catch (e: Exception) {
            Logger.e(logTag, "pingTest: ex=" + e.message)
            val result = FullLinkPingState()
            val errorMessage = String.format(ZalreToResult.exceptionError.second, e.message)
            val results = createPingResults(ZalreToResult.exceptionError.first, errorMessage)
            result.fullLinkPingResult = Pair(results, null)
            pingResultCallBack.invoke(this, result, currentRepeatCount)
            zalreTo.cancelPing()
        }
    }

    /**
     * Builds one result per configured target, all with the same code and message and a delay of
     * 0, so failure reports keep the same shape as a real run.
     */
    private fun createPingResults(code: Int, errorMessage: String): List<ZalreToResult> {
        val pingServiceResult = mutableListOf<ZalreToResult>()
        pingTargets.forEach {
            pingServiceResult.add(ZalreToResult(it, code, 0, errorMessage))
        }
        return pingServiceResult
    }

    /**
     * Login and game probes are always included. The download probe is used when there is no
     * package or the game has no detect URL. Otherwise the detect URL is added directly, and also
     * proxied when its host is among the download domains AclManager returns for the current VIP
     * state. A detect URL whose host cannot be parsed adds no third target.
     */
    private fun createPingTargets(mPackageName: String?): MutableList<ZalreToConfig> {
        val pingTargets = mutableListOf<ZalreToConfig>()
        pingTargets.add(ZalreToConfig("http://login-probe.example/do_not_delete/noc.gif", true))
        pingTargets.add(ZalreToConfig("http://game-probe.example/do_not_delete/noc.gif", true))
        if (mPackageName.isNullOrBlank()) {
            pingTargets.add(ZalreToConfig("http://download-probe.example/do_not_delete/noc.gif", true))
        } else {
            val gameInfo = GameInfoCache.getGameInfo(appContext, mPackageName)
            val detectUrl = gameInfo.detectUrl
            if (detectUrl.isNullOrBlank()) {
                pingTargets.add(ZalreToConfig("http://download-probe.example/do_not_delete/noc.gif", true))
            } else {
                // Falls back to the WebSettings user agent when the system property is empty; the
                // agent is stored in resolvedIp of the detect URL targets.
                var agent = System.getProperty("http.agent")
                if (agent.isNullOrBlank()) {
                    agent = WebSettings.getDefaultUserAgent(appContext)
                }
                val duDomainSet = AclManager.getInstance()
                    .getDlDomains(appContext, mPackageName, VipManager.getInstance(appContext).isVip())

                val domain = gameInfo.detectUrl.toHttpUrlOrNull()?.host
                if (!domain.isNullOrBlank()) {
                    // proxied target only when the detect host is one of the download domains
                    if (duDomainSet.contains(domain)) {
                        val pingServiceConfig = ZalreToConfig(gameInfo.detectUrl, true)
                        pingServiceConfig.resolvedIp = agent
                        pingTargets.add(pingServiceConfig)
                    }
                    val straightServiceConfig = ZalreToConfig(gameInfo.detectUrl, false)
                    straightServiceConfig.resolvedIp = agent
                    pingTargets.add(straightServiceConfig)
                }
            }
        }
        return pingTargets
    }

    /**
     * Targets are identified by exact URL string, so these literals must match those in
     * createPingTargets.
     */
    fun isDownloadTarget(result: ZalreToResult): Boolean {
        return "http://download-probe.example/do_not_delete/noc.gif" == result.config.url
    }

    fun isGameTarget(result: ZalreToResult): Boolean {
        return "http://game-probe.example/do_not_delete/noc.gif" == result.config.url
    }

    fun isLoginTarget(result: ZalreToResult): Boolean {
        return "http://login-probe.example/do_not_delete/noc.gif" == result.config.url
    }

    /**
     * Looks the game up again on each call and compares its current detect URL with the result's
     * URL; returns false when there is no package.
     */
    private fun isGameDetectUrl(result: ZalreToResult): Boolean {
        val mPackageName = packageName
        if (mPackageName.isNullOrBlank()) {
            return false
        }
        val gameInfo = GameInfoCache.getGameInfo(appContext, mPackageName)
        return gameInfo.detectUrl == result.config.url
    }

    /**
     * Stores the callback first, because every path, including the emulator shortcut, invokes it.
     */
    fun ping(pingResultCallBack: (ZalreToHelper, FullLinkPingState, Int) -> Unit) {
        Logger.d(logTag, "ping: begin")
        this.pingResultCallBack = pingResultCallBack
        // Emulators are refused unless DeviceFlags enables them; the callback then gets emulator
        // errors for all targets with retry count 0, and nothing runs in the background.
        if (EmulatorUtil.isEmulator(appContext) && !DeviceFlags.isFlagEnabled()) {
            // unsupported emulator: report the same failure for every target
            val result = FullLinkPingState()
            val err = ZalreToResult.emulator32BitError
            val out = createPingResults(err.first, err.second)
            result.fullLinkPingResult = Pair(out, null)
            pingResultCallBack.invoke(this, result, 0)
            return
        }
        startPing()
    }

    /**
     * Launches on GlobalScope with the ZalreTo dispatcher, so the work is not tied to any
     * lifecycle; it ends only by finishing or through stopPing.
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun startPing() {
        Logger.i(logTag, "startPing thread name:" + Thread.currentThread().name)
        GlobalScope.launch(Dispatchers.asZalreToDispatcher()) {
            Logger.i(logTag, "startPing launch thread name:" + Thread.currentThread().name)
            running = true
            // up to five connection attempts, one second apart
            tryConnect@ for (currentRepeat in 1..5) {
                // A stopPing between attempts ends the loop without any callback.
                if (!running) {
                    break
                }
                val e = PingUtil.tryConnect()
                if (e == null) {
                    Logger.d(logTag, "connect ss succeed")
                    doPing()
                    break@tryConnect
                } else {
                    Logger.d(logTag, "MSG_CONNECT_SS: " + e.message)
                    currentRepeatCount = currentRepeat
                    if (currentRepeatCount < 5) {
                        delay(1000L)
                        Logger.e(logTag, "pingTestUrl,currentRepeatCount:$currentRepeatCount")
                    } else {
                        Logger.e(logTag, "pingTestUrl failed,sslocal can't connect after 5s")
                        // After the last failure, the error depends on whether the local proxy
                        // process is running: a connect failure with the connection message if it
                        // is, otherwise a process-not-found error.
                        val report = if (LocalProxyProcess.isRunning(AppContextHolder.getApplication())) {
                            Pair(
                                ZalreToResult.connectFailedError.first,
                                String.format(ZalreToResult.connectFailedError.second, e.message)
                            )
                        } else {
                            ZalreToResult.processNotFoundError
                        }
                        val result = FullLinkPingState()
                        val out = createPingResults(report.first, report.second)
                        result.fullLinkPingResult = Pair(out, null)
                        pingResultCallBack.invoke(this@ZalreToHelper, result, currentRepeatCount)
                    }
                }
            }
            // Cleared whichever way the loop ended; when doPing ran, this happens only after it
            // returns.
            running = false
        }
    }

}
