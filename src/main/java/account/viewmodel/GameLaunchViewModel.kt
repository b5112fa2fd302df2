/*
 * Backs a game-launch screen: it loads a GameInfo for one package, then uses it to fetch and tune
 * the game's proxy region, report analytics events and upload play time. loadGameInfo must run
 * first, because the other methods that touch game data read the lateinit gameInfo, which throws
 * if it is still unset. requestReginBean works on a background coroutine and answers through
 * LiveData: a region when it gets through, or a success or failure flag for its early exits. The
 * report methods build string maps and hand them to BiReporter, and pingNodes reuses
 * buildReportParams, adding ping results to it for the launch-success scene.
 */
package account.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.boot.ZalreToHelper
import app.boot.NodeSelectHelper
import app.info.DeviceInfo
import app.manager.DualChanManager
import app.stats3.BiReporter
import app.stats3.describeDnsMode
import lanvezo.TimeUtils
import abtest.AbUtil
import account.dialog.UserManager
import app.util.AppInfoUtils
import app.util.DeviceFlags
import app.util.FeedbackUtil
import app.util.GameInfoUtil
import app.util.GameTypeHelper
import app.util.NetworkUtils
import app.util.ServerUrls
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.EmulatorUtil
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.data.model.ReginBean
import com.galtenor.kxqp.user.ProxyUser
import app.download5.GameInfoCache
import zalreto.asZalreToDispatcher
import zalreto.ZalreToResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import proxy.AccelerationManager
import log.Logger
import kotlin.collections.firstOrNull

class GameLaunchViewModel : ViewModel() {
    /**
     * Set only by loadGameInfo; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gameInfo: GameInfo

    /**
     * Holds the result of the last refreshInProxyList call and stays false until that runs.
     */
    var inProxyList = false

    var speeding = false

    /**
     * Written with postValue from background work, so observers receive the latest value on the
     * main thread and quick successive posts may be merged.
     */
    val reginBeanLiveData = MutableLiveData<ReginBean>()
    val speedLiveData = MutableLiveData<Boolean>()

    val successLiveData = MutableLiveData<Boolean>()

    val failureLiveData = MutableLiveData<Boolean>()

    fun uploadGameTime(context: Context) {
        // Runs on the IO pool; any failure while building or sending the request is only printed,
        // so the caller never learns of it.
        ThreadPool.io {
            try {
                val requestBody = JSONObject().apply {
                    put("time", TimeUtils.getTotalConnectTime(gameInfo.packageName))
                    put("pkg", gameInfo.packageName)
                    put("aid", DeviceInfo.getDeviceId(context))
                }
                NetworkUtils.postPlain(ServerUrls.playTimeUrl, requestBody.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun ensureAppIdLoaded(context: Context, pkgName: String) {
        val appId = GameInfoUtil.getAppId(context, pkgName)
        Logger.d("GameLaunchVM", "$pkgName appid:$appId")
        // The lookup runs only when no app id is stored, and a present id skips it.
        if (TextUtils.isEmpty(appId)) {
            GameInfoUtil.resolveAppId(context, pkgName, null)
        }
    }

    fun refreshInProxyList(): Boolean {
        // Recomputed on each call from the live map of accelerating games, which is keyed by
        // package name.
        inProxyList = AccelerationManager.CoreInstance.getAcceleratingGames().containsKey(gameInfo.packageName)
        return inProxyList
    }

    fun buildReportParams(context: Context, scene: Int, isAlive: Boolean? = null, tryNum: Int? = null): HashMap<String, String> {
        // Scenes 1 to 4 map to fixed labels, and any other scene leaves open_situation empty.
        val openSituation = when(scene) {
            1 -> "应用调起(点击)"
            2 -> "应用调起(自动)"
            3 -> "启动成功"
            4 -> "节点探测"
            else -> ""
        }

        return HashMap<String, String>().apply {
            // Each IP or area field is added only when it is non-empty, so consumers must treat
            // these keys as optional.
            var v = GameInfoUtil.getDlIp(context, gameInfo.packageName)
            if (!TextUtils.isEmpty(v)) {
                put("down_IP", v)
            }

            v = GameInfoUtil.getLoginIp(context, gameInfo.packageName)
            if (!TextUtils.isEmpty(v)) {
                put("load_IP", v)
            }

            v = GameInfoUtil.getGameIp(context, gameInfo.packageName)
            if (!TextUtils.isEmpty(v)) {
                put("node_IP", v)
            }

            // Node priority is reported only for devices in the AW experiment group, which is the
            // same flag that enables node selection in requestReginBean.
            if (AbUtil.isAbEffective("AW", 1)) {
                v = GameInfoUtil.getGameIpPriority(context, gameInfo.packageName)
                if (!TextUtils.isEmpty(v)) {
                    put("game_node_priority", v)
                }
            }
            v = GameInfoUtil.getDlAreaName(context, gameInfo.packageName)
            if (!TextUtils.isEmpty(v)) {
                put("node_area", v)
            }

            put("game_packagename", gameInfo.packageName)
            put("game_version", "${gameInfo.versionCode}")
            put("open_situation", openSituation)
            put("is_simulator", if (EmulatorUtil.isEmulator(context)) "是" else "否")
            put("cpu_bit", if (DeviceFlags.is64Bit()) "64" else "32")
            // Null arguments leave their keys out entirely; for example, isAlive=false with
            // tryNum=3 adds the failure label and the string "3".
            if (isAlive != null) {
                put("is_sslocal_alive", if (isAlive) "成功" else "失败")
            }
            if (tryNum != null) {
                put("sslocal_try_num", "$tryNum")
            }

            put("is_udp_direct_out", describeDnsMode(context, gameInfo.packageName))
        }
    }

    fun reportGuideFeedbackClick(context: Context) {
        FeedbackUtil.showFeedbackWithGame(context, gameInfo.packageName, gameInfo.name, 2)
        val report = HashMap<String, String>()
        report["page_type"] = "主页"
        report["button_name"] = "加速引导页反馈按钮"
        report["button_function"] = "跳转意见反馈页"
        BiReporter.reportClickEvent(report)
    }

    fun reportButtonClick(btnName: String, btnFunction: String) {
        val report = HashMap<String, String>()
        report["page_type"] = "主页"
        report["button_name"] = btnName
        report["button_function"] = btnFunction
        report["game_packagename"] = gameInfo.packageName
        BiReporter.reportClickEvent(report)
    }

    fun reportDownloadForbidden() {
        val map = HashMap<String, String>().also {
            it["current_page"] = "加速引导页"
            it["page_function_name"] = "不允许下载"
            it["game_packagename"] = gameInfo.packageName
        }
        BiReporter.reportPageOpen(map)
    }

    fun reportAdExposure(isSuccess: String, reason: String = "", adPlat: String = "", adId: String = "") {
        val map = HashMap<String, Any>().also {
            it["current_page"] = "加速引导页"
            it["expose_banner_area"] = "加速引导页_顶部广告展示区"
            it["expose_banner_order"] = "1"
            it["is_request_successfully"] = isSuccess
            it["request_failure_reason"] = reason
            it["platform_ad"] = adPlat
            it["platform_id"] = adId
        }
        BiReporter.reportAdPageRequest(map)
    }

    fun pingNodes(context: Context, scene: Int, isAlive: Boolean? = null, tryNum: Int? = null, accMode: Boolean? = null) {
        val params = buildReportParams(context, scene, isAlive, tryNum)
        // Only scene 3 pings the nodes, and every other scene sends the base params at once.
        if (scene == 3) {
            ZalreToHelper(context, gameInfo.packageName)
                .ping { helper, result, ssRetryCount ->
                    val pingResult = result.fullLinkPingResult.first
                    if (pingResult.isNotEmpty()) {
                        val pingCode = pingResult[0].code
                        // Counted as alive unless the first result is a process-not-found or
                        // connect-failed code; this overwrites any is_sslocal_alive value taken
                        // from the isAlive argument.
                        val isAlive = if (pingCode != ZalreToResult.processNotFoundError.first
                            && pingResult[0].code != ZalreToResult.connectFailedError.first) 1 else 0
                        params["is_sslocal_alive"] = if (isAlive != 0) "成功" else "失败"
                    }
                    params["sslocal_connect_time"] = "$ssRetryCount"
                    // The params map goes to the helper before acc_mode is added and the event is
                    // sent; a null accMode is reported as common.
                    helper.reportPingResults(params, result)
                    params["acc_mode"] = if (accMode == true) "smart" else "common"
                    BiReporter.reportStartGame(params)
                }
        } else {
            BiReporter.reportStartGame(params)
        }
    }

    fun reportLaunchFailure(failure_reason: String) {
        val map = HashMap<String, String>().also {
            it["game_packagename"] = gameInfo.packageName
            it["game_version"] = "${gameInfo.versionCode}"
            it["is_succeed"] = "否"
            it["failure_reason"] = failure_reason
        }
        BiReporter.reportStartGame(map)
    }

    fun requestReginBean(context: Context) {
        GlobalScope.launch(Dispatchers.asZalreToDispatcher()) {
            val helper = GameTypeHelper.getInstance()
            // For speedable games whose signature is still pending, success (the screen's
            // sign-failed dialog) is signalled and no region is produced.
            if (gameInfo.canSpeed == 1) {
                helper.importLibraries(context, gameInfo.packageName, true)
                helper.getType(gameInfo.packageName)
                if (helper.isSignPending(gameInfo.packageName)) {
                    postSuccess(true)
                    return@launch
                }
            }

            val reginBean = ProxyUser.switchOptimalProxy(context, gameInfo.packageName)
            // An empty ip stops the request only for speedable games; for other games the code
            // goes on and still posts the region.
            if (TextUtils.isEmpty(reginBean.ip) && gameInfo.canSpeed == 1) {
                postFailure(true)
                return@launch
            }

            // The identity fields are filled before node selection, because NodeSelectHelper takes
            // its package name from reginBean.
            reginBean.andid = DeviceInfo.getDeviceId(context)
            reginBean.rid = UserManager.getUserId(context)
            reginBean.pkgName = gameInfo.packageName
            reginBean.appName = gameInfo.name
            val abTestNodeFlag = AbUtil.isAbEffective("AW", 1)
            // Under the AW experiment, the recommended node competes only with the first backup;
            // if a node is chosen, it replaces the region's node and the region is saved.
            if (abTestNodeFlag) {
                val recommendNode = reginBean.node?.gameNode
                val recommendBackupNodeList = reginBean.node?.gameNodeBackupList?.firstOrNull()
                val nodeSelectHelper = NodeSelectHelper(reginBean.pkgName)
                val bestGameNode = nodeSelectHelper.selectNode(
                    context,
                    recommendNode, recommendBackupNodeList,
                    5000,
                    this
                )
                // first is the chosen node or null, and null keeps the recommended node as it was.
                val newNode = bestGameNode.first
                if (newNode != null) {
                    reginBean.changeNode(newNode, bestGameNode.second)
                    GameInfoUtil.saveRegion(context, gameInfo.packageName, reginBean)
                }
            }

            if (DualChanManager.getInstance(context).isDualChanOpen()) {
                reginBean.node?.let {
                    it.zsGameValidateBean
                    it.zsLoginValidateBean
                    it.zsDownValidateBean
                }
            }
            // Reached on every path that posted neither success nor failure, so each call yields
            // exactly one of the three outcomes.
            reginBeanLiveData.postValue(reginBean)
        }
    }

    /**
     * Because postValue is used, these can be called from any thread, including the coroutine
     * above.
     */
    fun postSuccess(value: Boolean) {
        successLiveData.postValue(value)
    }

    fun postFailure(value: Boolean) {
        failureLiveData.postValue(value)
    }

    fun postSpeedValue(value: Boolean) {
        speedLiveData.postValue(value)
    }

    fun loadGameInfo(context: Context, pkgName: String) {
        // An empty name gives a placeholder GameInfo with an empty package, so later reports still
        // run.
        if (!TextUtils.isEmpty(pkgName)) {
            gameInfo = GameInfoCache.getGameInfo(context, pkgName)
            // A package missing from the database is read from the installed app, written back and
            // then reloaded, so gameInfo reflects the stored record.
            if (!gameInfo.existIndb) {
                val info = AppInfoUtils.getAppInfo(context, pkgName)
                GameInfoUtil.applyUpdateInfo(context, info)
                gameInfo = GameInfo.parseInfoFromDb(context, pkgName)
            }
        } else {
            gameInfo = GameInfo("")
        }
    }

    companion object
}
