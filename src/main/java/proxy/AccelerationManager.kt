package proxy

import android.app.Application
import android.content.Context
import android.content.Intent
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's handle on the VPN core: it asks the core's service (in the ":bg" process) to accelerate
 * or drop a game, or to stop, and keeps in this process which games are accelerated and since when.
 */
object AccelerationManager {
    /** The VPN core's service; the core itself is outside code (see stubs/). */
    private const val CORE_SERVICE = "com.github.shadowsocks.bg.VpnService"

    @JvmField
    val CoreInstance: AccelerationManager = this

    /** Games that the core reports connected, with the time each connected (App's VPN-info receiver). */
    @JvmField
    val appInfos: MutableMap<String, Long> = ConcurrentHashMap()

    /** Games asked to be accelerated, with the time each started. */
    @JvmField
    val connectStartTimes: MutableMap<String, Long> = ConcurrentHashMap()

    /** The core's selection (filled by ProxyAppManager.handlePackageAction in the core's process). */
    val proxyApps: MutableSet<String> = LinkedHashSet()
    val mockApps: MutableSet<String> = LinkedHashSet()

    /** The games the core runs now, the last one asked for and the node config it runs with. */
    val currentApps: MutableSet<String> = LinkedHashSet()
    var currentPkg = ""
    var currentConfig = ""

    val isRunning: Boolean
        get() = currentApps.isNotEmpty()

    lateinit var app: Application

    /** The screen that the core's notification opens. */
    lateinit var configureClass: Class<*>

    @get:JvmName("appContext")
    val context: Context
        get() = app

    fun init(app: Application, configureClass: Class<*>) {
        this.app = app
        this.configureClass = configureClass
    }

    @JvmStatic
    fun getContext(): Context = app

    fun getAcceleratingGames(): Map<String, Long> = connectStartTimes

    /**
     * Asks the core to accelerate pkg with the node config (add) or to drop it; mock runs the game
     * through the core without a node.
     */
    @JvmStatic
    @JvmOverloads
    fun startService(configUrl: String, pkg: String, add: Boolean = true, isVvip: Boolean = false) {
        if (add) connectStartTimes[pkg] = System.currentTimeMillis() else connectStartTimes.remove(pkg)
        if (add && configUrl.isNotEmpty()) currentConfig = configUrl
        app.startService(Intent().setClassName(app, CORE_SERVICE).putExtra("CONFIG_URL_KEY", configUrl)
            .putExtra("pkg", pkg).putExtra("add", add).putExtra("mock", isVvip))
    }

    /** The node the core connects through: host and port of the current config, empty without one. */
    fun getNodeAddress(): Pair<String, String> {
        val config = runCatching { org.json.JSONObject(currentConfig) }.getOrNull() ?: return Pair("", "")
        return Pair(config.optString("host"), config.optString("port"))
    }

    /** Drops the core's selection before a new start. */
    fun reset() {
        proxyApps.clear()
        mockApps.clear()
        currentApps.clear()
    }

    fun stopService() {
        connectStartTimes.clear()
        appInfos.clear()
        app.stopService(Intent().setClassName(app, CORE_SERVICE))
    }
}
