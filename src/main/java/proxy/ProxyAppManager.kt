/*
 * Keeps the per-app proxy setup for an acceleration core. handlePackageAction reads a package, add
 * and mock flags and a JSON config from an intent, and rewrites CoreInstance's proxy and mock app
 * lists. It then fills the shared profile and saves the request. A separate proxy-app list is
 * stored as a JSON array encoded by XorCipher. profile, lastPkg and ProxyState are process-wide
 * and changed in place, so callers see whatever the latest handlePackageAction call left.
 */
package proxy

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.github.shadowsocks.database.Profile
import org.json.JSONArray
import org.json.JSONObject
import app.collections.PreferenceStore
import proxy.AccelerationManager.CoreInstance

object ProxyAppManager {
    val TAG = "test profile"
    /**
     * Filled field by field by handlePackageAction, so fields a config branch does not set keep
     * earlier values; the dual_chan branch, for instance, leaves host and password as they were.
     */
    var profile = Profile()
    private var lastPkg = ""

    /**
     * Both packages must be installed and enabled for areGoogleServicesEnabled to return true.
     */
    private val GOOGLE_SERVICES_PACKAGES = arrayOf(
            "com.google.android.gms",
            "com.google.android.gsf"
    )

    /**
     * Appended to proxyApps after each added package, so one added non-mock app plus these makes
     * five proxy entries.
     */
    private val DEFAULT_PROXY_PACKAGES = arrayOf(
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.gsf.login",
            "com.google.android.play.games"
    )

    /**
     * Falls back to "[]" when nothing is stored, when decoding returns null, or when the decoded
     * text is empty; the text is not checked as JSON.
     */
    fun getProxyAppsJson(context: Context): String {
        val sharedPreferences = context.getSharedPreferences("shadowsocksProxyUrl", Context.MODE_PRIVATE)
        val proxyApps = sharedPreferences.getString("PROXY_APPS", null)?.let { XorCipher.decode(it) } ?: JSONArray().toString()
        return if (TextUtils.isEmpty(proxyApps)) JSONArray().toString() else proxyApps
    }

    /**
     * Writes to the same preference file and key that getProxyAppsJson reads, using XorCipher's
     * default key.
     */
    fun saveProxyAppsJson(context: Context, jsonArray: JSONArray) {
        val editor = context.getSharedPreferences("shadowsocksProxyUrl", Context.MODE_PRIVATE).edit()
        val propJSON = XorCipher.encode(jsonArray.toString())
        editor.putString("PROXY_APPS", propJSON)
        editor.apply()
    }

    /**
     * A null context returns false, and so does a missing package, because getPackageInfo then
     * throws and the catch returns false.
     */
    fun areGoogleServicesEnabled(context: Context?): Boolean {
        if (context == null) return false
        var flag = true
        try {
            for (pkg in GOOGLE_SERVICES_PACKAGES) {
                flag = flag && context.packageManager.getPackageInfo(pkg, 0).applicationInfo.enabled
                if (!flag) {
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return flag
    }

    fun getDefaultProxyPackages(): Array<String> {
        return DEFAULT_PROXY_PACKAGES
    }

    /**
     * Returns true only when a non-empty config is parsed and the profile is filled. A config that
     * is not JSON object text returns false and is not kept.
     */
    fun handlePackageAction(context: Context, intent: Intent?): Boolean {
        // With a null intent, config and pkg are empty, so no list changes and the method returns
        // false.
        val configUrl = intent?.getStringExtra("CONFIG_URL_KEY") ?: ""
        val add = intent?.getBooleanExtra("add", true) ?: true
        val mock = intent?.getBooleanExtra("mock", false) ?: true
        val pkg = intent?.getStringExtra("pkg") ?: ""
        var config = configUrl
        // A removal that brings no config of its own reuses the running core's config, so the
        // profile is refilled from the same JSON.
        if (!TextUtils.isEmpty(pkg) && !add && TextUtils.isEmpty(configUrl)) {
            CoreInstance.apply {
                if (isRunning) {
                    config = currentConfig
                }
            }
        }
        "PackageActionsReceiver pkg=$pkg,add=$add,lastPkg=$lastPkg"
        if (!TextUtils.isEmpty(pkg)) {
            lastPkg = pkg
        }
        if (!TextUtils.isEmpty(pkg)) {
            if (add) {
                CoreInstance.apply {
                    proxyApps.clear()
                    mockApps.clear()
                    if (mock) {
                        mockApps.add(pkg)
                    } else {
                        proxyApps.add(pkg)
                    }
                    DEFAULT_PROXY_PACKAGES.forEach {
                        proxyApps.add(it)
                    }
                }

                // Only for this one package, and only while Google services are enabled, the store
                // package is also proxied; the removal branch undoes this under the same test.
                if (areGoogleServicesEnabled(context) && TextUtils.equals(pkg, "com.carxtech.sr")) {
                    CoreInstance.proxyApps.add("com.android.vending")
                }
            } else if (pkg !in CoreInstance.currentApps) {
                // 清理代理并移除app
                CoreInstance.apply {
                    if (areGoogleServicesEnabled(context) && TextUtils.equals(pkg, "com.carxtech.sr")) {
                        proxyApps.remove("com.android.vending")
                    }
                    // 在加速其他app，只移除当前app
                    if (proxyApps.size + mockApps.size > 5) {
                        // Example: after adding a non-mock pkg, proxyApps holds it plus four
                        // defaults, 5 in all. Any store package is removed first, so the total is
                        // not above 5 and both lists are cleared. Only a larger set loses just
                        // pkg.
                        proxyApps.remove(pkg)
                        mockApps.remove(pkg)
                    } else {
                        proxyApps.clear()
                        mockApps.clear()
                    }
                }
            } else {
                // Removing a package that currentApps still lists clears both lists.
                CoreInstance.apply {
                    proxyApps.clear()
                    mockApps.clear()
                }
            }
        }
        // An empty config returns false here, yet the list changes above still stand.
        var flag = !TextUtils.isEmpty(config)
        if (flag) {
            // Text that is not a JSON object returns false before currentConfig, ProxyState or the
            // profile change.
            val fromUrlJson = try { JSONObject(config) } catch (e: Exception) { e.printStackTrace(); return false }
            CoreInstance.apply {
                // Set before the checks below, so currentConfig and ProxyState keep the new values
                // even when one of them returns false.
                currentConfig = config
            }
            ProxyState.pkg = pkg
            ProxyState.add = add
            ProxyState.mock = mock
            ProxyState.configUrl = config

            // When dual_chan is true, the whole object is kept as dualChan and must contain
            // servers. Otherwise a single server is read from host, port, method and password.
            val json = fromUrlJson.optBoolean("dual_chan", false)
            if (json) {
                if (!fromUrlJson.has("servers")) {
                    Log.e(TAG, "profile: dual_chan = true ,but no servers ")
                    return false
                }
                profile.dualChan = fromUrlJson
                profile.pkgName = fromUrlJson.optString("pkgName")
                profile.andid = fromUrlJson.optString("andid")
                profile.rid = fromUrlJson.optString("rid")
                profile.appName = fromUrlJson.optString("appName")
                profile.vip = fromUrlJson.optInt("vip")

                profile.proxyApps = true
                profile.bypass = false
                profile.udpdns = true
                val remoteDns = fromUrlJson.optString("remoteDns")
                // A missing or empty remoteDns keeps the profile's earlier value.
                if (remoteDns.isNotEmpty()) profile.remoteDns = remoteDns
                // Both config branches save the same keys, so the last accepted request can be
                // read back later.
                PreferenceStore.of(context, "sp_last_proxy_info").preferences.edit()
                    .putString("sp_last_proxy_info_config_url", config)
                    .putString("sp_last_proxy_info_pkg", pkg)
                    .putBoolean("sp_last_proxy_info_add", add)
                    .putBoolean("sp_last_proxy_info_mock", mock)
                    .apply()

            } else {

                val password = fromUrlJson.optString("password")
                // A missing or empty password returns false with currentConfig and ProxyState
                // already updated.
                if (TextUtils.isEmpty(password)) {
                    return false
                }
                try {
                    // 代理基本配置信息
                    profile.dualChan = null
                    profile.host = fromUrlJson.optString("host")
                    // optInt yields 0 when port is missing or not a number.
                    profile.remotePort = fromUrlJson.optInt("port")
                    profile.method = fromUrlJson.optString("method")
                    profile.password = password
                    // 代理额外配置信息
                    profile.aclPath = fromUrlJson.optString("aclPath")
                    profile.dlAndLoginNode = fromUrlJson.optString("dlAndLoginNode")
                    val remoteDns = fromUrlJson.optString("remoteDns")
                    if (remoteDns.isNotEmpty()) profile.remoteDns = remoteDns

                    profile.udpdns = true
                    profile.udpBypass = fromUrlJson.optInt("udpBypass")
                    profile.pkgName = fromUrlJson.optString("pkgName")
                    profile.andid = fromUrlJson.optString("andid")
                    profile.rid = fromUrlJson.optString("rid")
                    profile.appName = fromUrlJson.optString("appName")
                    profile.vip = fromUrlJson.optInt("vip")

                    profile.proxyApps = true
                    profile.bypass = false

                    PreferenceStore.of(context, "sp_last_proxy_info").preferences.edit()
                        .putString("sp_last_proxy_info_config_url", config)
                        .putString("sp_last_proxy_info_pkg", pkg)
                        .putBoolean("sp_last_proxy_info_add", add)
                        .putBoolean("sp_last_proxy_info_mock", mock)
                        .apply()
                } catch (e: Exception) {
                    e.printStackTrace()
                    flag = false
                }
            }
        }
        return flag
    }

    /**
     * Holds the last request whose config parsed as a JSON object, kept even when a later check
     * returns false.
     */
    object ProxyState {
        var mock = false
        var pkg = ""
        var add = true
        var configUrl = ""
    }

    /**
     * Kept in its own preference file, apart from the proxy settings.
     */
    fun saveLastLaunchGame(context: Context, pkgName: String) {
        val editor = context.getSharedPreferences("sp_vpn_others_info", Context.MODE_PRIVATE).edit()
        editor.putString("key_last_launch_game", pkgName)
        editor.apply()
    }

}
