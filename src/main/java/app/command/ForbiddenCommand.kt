/*
 * Restarts the proxy core for the most recently launched game when a dispatched command arrives,
 * with all work on a background coroutine. The handler stops the running core, reads the stored
 * package, loads or rebuilds its GameInfo, and exits if a speed-up game's signature check is
 * pending. It then gets a region from ProxyUser and may reselect its node. Next it picks either
 * the dual-channel output or the download/login output; the latter may first be rewritten after
 * probing a CF IP or falling back to the backup node. Last, it adds the package to the stored
 * proxy app list and starts the core on the main thread, but only if VPN permission is already
 * granted.
 */
package app.command

import abtest.AbUtil
import account.dialog.UserManager
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.text.TextUtils
import android.util.Log
import app.boot.CfSpeedHelper
import app.boot.NodeSelectHelper
import app.download5.GameInfoCache
import app.info.DeviceInfo
import app.manager.DualChanManager
import app.stats3.BiReporter
import app.util.AppInfoUtils
import app.util.CommandDispatcher
import app.util.DeviceUtils
import app.util.GameInfoUtil
import app.util.GameTypeHelper
import com.android.socket.Command
import com.galtenor.kxqp.gs.util.GsonUtils
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.proxy.netwatch.ReportNetDataService
import com.galtenor.kxqp.ui.data.model.CfTestResult
import com.galtenor.kxqp.ui.data.model.DlAndLoginBean
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.data.model.NodeBeanWrapper
import com.galtenor.kxqp.ui.data.model.ReginBean
import com.galtenor.kxqp.ui.vip.VipManager
import com.galtenor.kxqp.user.ProxyUser
import java.net.HttpURLConnection
import zalreto.ZalreTo
import zalreto.ZalreToConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import proxy.AccelerationManager.CoreInstance
import proxy.ProxyAppManager
import kotlin.collections.firstOrNull

/**
 * Stateless singleton; every piece of state it touches lives in shared preferences, ReginBean
 * objects or the managers it calls.
 */
object ForbiddenCommand: CommandDispatcher.CommandHandler {
    private const val TAG = "ForbiddenCommand"

    /**
     * Returns at once, since the work runs on GlobalScope. Every early return leaves the core
     * stopped. Only failures inside the try below are caught and logged.
     */
    override fun handle(context: Context, command: Command) {
        GlobalScope.launch(Dispatchers.IO) {
            // Runs before any check, so a missing package or failed lookup still leaves the core
            // stopped.
            CoreInstance.stopService()

            val lastLaunchedGamePkg = getLastLaunchGamePkg(context)
            if (lastLaunchedGamePkg.isNullOrEmpty())
                return@launch

            val gameInfo = getGameInfo(context, lastLaunchedGamePkg)
            // True means a signature check is pending for a speed-up game, so nothing is
            // restarted.
            val signInValidate = isSignInvalidate(context, gameInfo)
            if (signInValidate) {
                return@launch
            }

            val regin = getRegin(context, gameInfo)?:return@launch
            val pkg = gameInfo.packageName

            try {
                // Dual-channel is used only when the switch is on and the node carries a
                // zsGameValidateBean; otherwise the download/login path runs.
                val useDualOpen = DualChanManager.fromContext(context).isDualChanOpen() &&
                        regin.node?.zsGameValidateBean != null
                val outInfo =
                    if (useDualOpen) {
                        val dualChanOutInfo = regin.dualChanOutInfo
                        // The region and node are saved with the flag set to true before the
                        // dual-channel output is returned.
                        GameInfoUtil.saveRegionWithNode(context, gameInfo.packageName, regin, true)
                        dualChanOutInfo
                    } else {
                        // Parsing runs before the emptiness check below, so a value that is not a
                        // JSON object throws into the outer catch and nothing starts.
                        val attr = JSONObject(regin.dlAndLoginNode).optInt("attr")
                        if (isVpnBlocked(context, attr))
                            return@launch

                        if (!regin.dlAndLoginNode.isNullOrEmpty())
                            // useBestNode may rewrite regin.dlAndLoginNode in place; outInfo is
                            // read only after it returns.
                            useBestNode(context, regin, pkg)
                        regin.outInfo
                    }

                if (outInfo.isNullOrBlank())
                    return@launch

                // Besides deciding, this call saves the deduplicated proxy app list with the
                // package added.
                val canSwitch = canLaunchVpn(context, pkg, outInfo)
                if (canSwitch)
                    mock(context, outInfo, pkg, gameInfo.canSpeed, useDualOpen)
            } catch (e: java.lang.Exception) {
                Log.e(TAG, "doCommand: 启动失败：$e")
            }
        }
    }

    /**
     * Marked JvmStatic so Java callers can use it as a static method. It returns null when the key
     * was never written.
     */
    @JvmStatic
    fun readLastLaunchGamePkg(context: Context): String? =
        context.getSharedPreferences("sp_vpn_others_info", Context.MODE_PRIVATE)
            .getString("key_last_launch_game", null)

    private suspend fun getLastLaunchGamePkg(context: Context): String? =
        withContext(Dispatchers.IO) {
            readLastLaunchGamePkg(context)
        }

    /**
     * Uses the cache first. When the entry is not in the database, it imports the installed app's
     * info and parses the entry again from the database.
     */
    suspend fun getGameInfo(context: Context, pkg: String): GameInfo =
        withContext(Dispatchers.IO) {
            var gameInfo = GameInfoCache.getInfo(context, pkg)
            if (!gameInfo.existIndb) {
                val info = AppInfoUtils.getAppInfo(context, pkg)
                GameInfoUtil.applyUpdateInfo(context, info)
                gameInfo = GameInfo.parseInfoFromDb(context, pkg)
            }
            gameInfo
        }

    /**
     * Returns null only for a speed-up game (canSpeed 1) whose region has no IP. Otherwise it
     * stamps device, user, package and app name onto the region. The node reselection that follows
     * runs only when AB test "AW" is effective for value 1.
     */
    suspend fun getRegin(context: Context, gameInfo: GameInfo): ReginBean? =
        withContext(Dispatchers.IO) {
            val regin = ProxyUser.switchOptimalProxy(context, gameInfo.packageName)

            if (TextUtils.isEmpty(regin.ip) && gameInfo.canSpeed == 1)
                return@withContext null

            regin.andid = DeviceInfo.getDeviceId(context)
            regin.rid = UserManager.getUserId(context)
            regin.pkgName = gameInfo.packageName
            regin.appName = gameInfo.name

            if (!AbUtil.isAbEffective("AW", 1))
                return@withContext regin

            // The selection uses the primary game node and the first backup, if any, with a 5000
            // ms limit. It runs in this coroutine's scope; a non-null first result replaces the
            // node and is saved.
            val nodeSelectHelper = NodeSelectHelper(regin.pkgName)
            val downNode = nodeSelectHelper.selectNode(
                context,
                regin.node?.gameNode,
                regin.node?.gameNodeBackupList?.let { it.firstOrNull() },
                5000,
                this
            )
            downNode.first?.apply {
                regin.changeNode(this, downNode.second)
                GameInfoUtil.saveRegion(context, gameInfo.packageName, regin)
            }

            regin
        }

    /**
     * Blocks only games whose attr is 8, and only while ADB debugging is on.
     */
    fun isVpnBlocked(context: Context, gameAttr: Int): Boolean {
        return gameAttr == 8 && DeviceUtils.isAdbDebugEnabled(context)
    }

    suspend fun isSignInvalidate(context: Context, gameInfo: GameInfo): Boolean =
        withContext(Dispatchers.IO) {
            val gameTypeHelper = GameTypeHelper.getInstance()
            if (gameInfo.canSpeed == 1) {           //仅加速游戏检查
                gameTypeHelper.importLibraries(context, gameInfo.packageName, true)
                return@withContext gameTypeHelper.isSignPending(gameInfo.packageName)
            }

            return@withContext false
        }

    /**
     * Deduplicates the stored package list and appends pkgName when it is missing. For example,
     * stored ["a","a",""] with pkgName "b" is saved as ["a","b"]. Because pkgName is non-empty, a
     * run that reaches the end always returns true; only a JSON or storage exception yields false.
     */
    suspend fun canLaunchVpn(context: Context, pkgName: String, outInfo: String): Boolean =
        withContext(Dispatchers.IO) {
            if (outInfo.isEmpty() || pkgName.isEmpty())
                return@withContext false

            try {
                val jsonArray = JSONArray(ProxyAppManager.getProxyAppsJson(context))
                val distinctArray = JSONArray()
                val pkgSet = HashSet<String>()
                // optString gives an empty string for non-string or missing entries, and blank
                // entries are dropped.
                for (index in 0 until jsonArray.length()) {
                    val pkg = jsonArray.optString(index)
                    if (!pkg.isNullOrBlank() && !pkgSet.contains(pkg)) {
                        pkgSet.add(pkg)
                        distinctArray.put(pkg)
                    }
                }

                if (!pkgSet.contains(pkgName))
                    distinctArray.put(pkgName)

                ProxyAppManager.saveProxyAppsJson(context, distinctArray)
                distinctArray.length() > 0
            } catch (e: java.lang.Exception) {
                Log.e(TAG, "canLaunchVpn: $e")
                false
            }
        }

    /**
     * Rewrites regin.dlAndLoginNode only when the chosen DL node has plugin settings and a valid
     * backup node exists. With no saved CF result it probes the DL node directly; with one, it
     * tests the CF IP and uses it on success. Any failure switches to the backup node.
     */
    suspend fun useBestNode(context: Context, regin: ReginBean, pkgName: String): Unit =
        withContext(Dispatchers.IO) {
            if (regin.dlAndLoginNode.isNullOrEmpty())
                return@withContext

            val dlAndLoginNodeBean = GsonUtils.fromJson(
                regin.dlAndLoginNode, DlAndLoginBean::class.java
            ) ?: return@withContext

            val vipManager = VipManager.getInstance(context)
            // VIP or rewarded-ad VIP status for this package chooses which DL node variant is
            // tested.
            val dlNode = dlAndLoginNodeBean.getDLNode(
                vipManager.isVip() || vipManager.isRewardAdVip(pkgName)
            )
            if (dlNode.plugin.isEmpty() || dlNode.pluginOptions.isEmpty())
                return@withContext

            val downNodeBackup = regin.node?.downNodeBackup
            if (downNodeBackup == null || !downNodeBackup.isValidate)
                return@withContext

            val cfTestJson = SpUtils.getInstance2(context, "SP_CF_TEST")
                .getString("KEY_CF_TEST_RESULT", "")
            val cfTestIp =
                if (cfTestJson.isNullOrEmpty())
                    ""
                else
                    GsonUtils.fromJson(cfTestJson, CfTestResult::class.java)?.ip ?: ""

            var isSucceed = false
            if (cfTestIp.isEmpty()) {
                val testUrl =
                    if (dlNode.ip.startsWith("http"))
                        dlNode.ip
                    else "https://${dlNode.ip}"
                val code = ZalreTo.pingUrl(ZalreToConfig(testUrl, false), 5000L).code
                isSucceed = code == HttpURLConnection.HTTP_OK
            } else {
                // The CF IP is written onto downNode before testing, so it stays there even if the
                // test fails.
                regin.node?.downNode?.ip = cfTestIp

                val (cfCode, cfResult) =
                    CfSpeedHelper().testIpLatency(
                        ip = cfTestIp,
                        timeout = 5000L
                    )
                isSucceed = cfCode == HttpURLConnection.HTTP_OK
                if (isSucceed) {          //CF IP连通，替换下载节点
                    regin.dlAndLoginNode = parsePkgNode(
                        context, regin.dlAndLoginNode, regin.node?.downNode, pkgName
                    )
                }
            }

            // This covers both a failed direct probe and a failed CF IP test.
            if (!isSucceed) {          //无法连通，直接使用备份节点
                regin.dlAndLoginNode = parsePkgNode(
                    context, regin.dlAndLoginNode, regin.node?.downNodeBackup, pkgName
                )
            }

            //CF优选IP测速上报
            withContext(Dispatchers.Main) {
                // The situation label depends only on whether a saved CF IP existed; the result
                // flag is reported alongside it.
                val paramsMap = hashMapOf<String, Any>().apply {
                    put("current_situation", if (cfTestIp.isEmpty()) "CF探测" else "CF优选IP探测")
                    put("is_succeed", isSucceed)
                }
                BiReporter.reportCfTest(paramsMap)
            }
        }

    /**
     * Puts the serialized node under x_area.common and x_area.vip and caches "ip:port" per
     * package. A null node leaves the JSON unchanged but caches "null:null". Any exception returns
     * "{}", which then replaces the caller's node JSON.
     */
    suspend fun parsePkgNode(
        context: Context,
        dlAndLoginNodeJson: String,
        downNodeBean: NodeBeanWrapper.NodeBean?,
        pkgName: String
    ): String = withContext(Dispatchers.IO) {
        try {
            val dlAndLoginNodeJsonObj = JSONObject(dlAndLoginNodeJson)
            updateNodeInfo(dlAndLoginNodeJsonObj, key1 = "x_area", key2 = "common", downNodeBean)
            updateNodeInfo(dlAndLoginNodeJsonObj, key1 = "x_area", key2 = "vip", downNodeBean)

            val dlIpSpStr = "${downNodeBean?.ip}:${downNodeBean?.port}"
            SpUtils.getInstance2(context, "sp_node_cache")
                .putString("sp_node_cache_dl_ip_$pkgName", dlIpSpStr)

            dlAndLoginNodeJsonObj.toString()
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "parsePkgNode: $e")
            "{}"
        }
    }

    /**
     * Does nothing when either argument is null or key1 has no object. Otherwise putOpt replaces
     * any existing value at key2.
     */
    private fun updateNodeInfo(
        dlAndLoginNodeJsonObj: JSONObject?,
        key1: String,
        key2: String,
        downNodeBean: NodeBeanWrapper.NodeBean?
    ) {
        try {
            if (downNodeBean == null || dlAndLoginNodeJsonObj == null)
                return

            val xareaJsonObj = dlAndLoginNodeJsonObj.optJSONObject(key1)
            val downNodeJsonStr = GsonUtils.toJson(downNodeBean)
            if (xareaJsonObj != null && !downNodeJsonStr.isNullOrEmpty())
                xareaJsonObj.putOpt(key2, JSONObject(downNodeJsonStr))
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "updateNodeInfo: $e")
        }
    }

    /**
     * VpnService.prepare returns null only when permission is already granted. Otherwise this logs
     * and returns without asking for permission. For speed-up games (canSpeed 1) it also starts
     * ReportNetDataService with the dual-channel flag and marks oversea acceleration.
     */
    private suspend fun mock(
        context: Context,
        outInfo: String,
        pkg: String,
        canSpeed: Int,
        useDualOpen: Boolean
    ): Unit = withContext(Dispatchers.Main) {
        val executable = VpnService.prepare(context) == null
        if (executable) {
            CoreInstance.reset()
            // The last argument is true only for games with canSpeed 0.
            CoreInstance.startService(outInfo, pkg, true, canSpeed == 0)

            if (canSpeed == 1) {
                context.startService(
                    Intent(context, ReportNetDataService::class.java)
                        .putExtra("key_use_dual_open", useDualOpen)
                )
                GameInfoUtil.markOverseaAccelerated(context)
            }
        } else {
            Log.e(TAG, "switch node failure")
        }
    }
}
