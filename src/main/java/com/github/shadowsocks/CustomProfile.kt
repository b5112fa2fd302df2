/*
 * Applies proxy settings that arrive through an Intent to one shared Profile, and keeps the sets
 * of packages routed through the VPN in Core. test reads the intent extras and adds or removes the
 * named package. When Google services are enabled, adding also routes those services. It then
 * parses the JSON config into the profile fields. The last config string is kept in
 * Core.CONFIG_URL_KEY so that a later removal can reuse it. A separate proxy-app list is stored in
 * shared preferences as a JSON array and passed through Decrypt on write and read.
 */
package com.github.shadowsocks

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.github.shadowsocks.database.Profile
import org.json.JSONArray
import org.json.JSONObject

object CustomProfile {

    var TAG: String = "test profile"
        private set

    const val PKG_ANDROID_GMS = "com.google.android.gms"
    const val PKG_ANDROID_GSF = "com.google.android.gsf"
    const val PKG_ANDROID_GSF_LOGIN = "com.google.android.gsf.login"
    const val PKG_ANDROID_PLAY_GAMES = "com.google.android.play.games"
    const val PKG_ANDROID_VENDING = "com.android.vending"

    /**
     * gmsEnabled checks only these packages; GMS_FOR_LAUNCH is the larger set added to
     * Core.vpnPkgs.
     */
    val GMS = arrayOf(
        PKG_ANDROID_GMS
        , PKG_ANDROID_GSF
    )

    val GMS_FOR_LAUNCH = arrayOf(
        PKG_ANDROID_GMS
        , PKG_ANDROID_GSF
        , PKG_ANDROID_GSF_LOGIN
        , PKG_ANDROID_PLAY_GAMES
    )

    /**
     * Single instance that test writes into; each accepted config overwrites its fields in place.
     */
    var profile: Profile = Profile()

    private var PROXY_APPS: String = "PROXY_APPS"

    fun gmsEnabled(context: Context?): Boolean {
        context ?: run { Log.w(TAG, "gmsEnabled context null")
            return false
        }
        // True only if every GMS package is installed and enabled; a missing package makes
        // getPackageInfo throw, which is caught as false, and once the result is false, && skips
        // the remaining lookups.
        return GMS.fold(true) { acc, value ->
            acc && try {
                context.packageManager.getPackageInfo(value, 0).applicationInfo.enabled
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    /**
     *
     * context
     * intent 扩展参数 ("CONFIG_URL_KEY" 代理信息， "add" true 添加 false 删除，"pkg" 为应用的包名，"mock" 代干)
     */
    fun test(context: Context,intent: Intent?): Boolean {
        val js = intent?.getStringExtra("CONFIG_URL_KEY")
        val addStatus = intent?.getBooleanExtra("add", true)
            ?: true
        val mock = intent?.getBooleanExtra("mock", false) ?: true
        var pkgName = intent?.getStringExtra("pkg") ?: ""
        var s = js
        //删除时没有传代理信息则沿用当前的配置
        if(!TextUtils.isEmpty(pkgName) && !addStatus && TextUtils.isEmpty(s)) {
            s = Core.CONFIG_URL_KEY
        }

        Log.d(TAG, "PackageActionsReceiver $pkgName\t$addStatus")
        if(!TextUtils.isEmpty(pkgName)) {
            if (addStatus) {
                if (mock) {
                    // 代干
                    Core.mockVpnPkgs.add(pkgName)
                } else {
                    Core.vpnPkgs.add(pkgName)
                }

                // Google packages always go into vpnPkgs, even when the target package went into
                // mockVpnPkgs.
                if(gmsEnabled(context)) {
                    GMS_FOR_LAUNCH.forEach {
                        Core.vpnPkgs.add(it)
                    }
                    if(TextUtils.equals(pkgName, "com.carxtech.sr")) {
                        Core.vpnPkgs.add(PKG_ANDROID_VENDING)
                    }
                }
            } else {
                // Removal clears both sets for a keepPkgs package and removes only this package
                // when more than five entries exist across both sets. Otherwise it clears
                // everything: with four GMS_FOR_LAUNCH entries plus one app the total is 5, not
                // above 5, so the GMS entries are dropped too.
                if (Core.keepPkgs.contains(pkgName)) {
                    Core.vpnPkgs.clear()
                    Core.mockVpnPkgs.clear()
                } else if ((Core.vpnPkgs.size + Core.mockVpnPkgs.size) > 5) {
                    Core.vpnPkgs.remove(pkgName)
                    Core.mockVpnPkgs.remove(pkgName)
                }
                else {
                    Core.vpnPkgs.clear()
                    Core.mockVpnPkgs.clear()
                }
            }
        }

        if(!TextUtils.isEmpty(s)) {
            // Invalid JSON returns false before CONFIG_URL_KEY is replaced, so the previous config
            // stays. A missing password returns false after it has been replaced, and it leaves
            // the profile unchanged.
            val fromUrlJson = try { JSONObject(s) } catch (e: Exception) { e.printStackTrace(); return false }
            Core.CONFIG_URL_KEY = s ?:""
            val pswd = fromUrlJson.optString("password")
            if(TextUtils.isEmpty(pswd)) {
                return false
            }
            try {
                // optString and optInt give "" and 0 for absent keys, so a missing field blanks
                // the old value instead of throwing.
                profile.host = fromUrlJson.optString("host")
                profile.remotePort = fromUrlJson.optInt("port")
                profile.method = fromUrlJson.optString("method")
                profile.password = pswd
                profile.pkgName = fromUrlJson.optString("pkgName")
                profile.andid = fromUrlJson.optString("andid")
                profile.rid = fromUrlJson.optString("")
                profile.appName = fromUrlJson.optString("appName")
                profile.aclPath = fromUrlJson.optString("")

                profile.dlAndLoginNode = fromUrlJson.optString("dlAndLoginNode")
                // These flags are set on every accepted config regardless of the JSON.
                profile.proxyApps = true
                profile.bypass = false
                profile.udpdns = true

            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        // True only when a config string was present and applied; a package-only add with no
        // config changes the sets but returns false.
        return !TextUtils.isEmpty(s)
    }

    /**
     * Returns the decrypted stored array text, or "[]" when nothing is stored or decryption yields
     * null or empty text.
     */
    fun getProxyApps(context: Context) : String{
        val shared = context.getSharedPreferences("shadowsocksProxyUrl", 0)
        shared.getString(PROXY_APPS, null)?.run {
            Decrypt.decrypt(this).let {
                return if (TextUtils.isEmpty(it)) JSONArray().toString() else it.orEmpty()
            }
        }
        return JSONArray().toString()
    }

    fun writeProxyAppsList(context: Context, jsonArray: JSONArray) {
        val shared = context.getSharedPreferences("shadowsocksProxyUrl", 0)
        val editor = shared.edit()
        // If encrypt fails it returns null, which is stored as null, so getProxyApps later reports
        // "[]"; apply updates memory at once and writes to disk in the background.
        editor.putString(PROXY_APPS, Decrypt.encrypt(jsonArray.toString()));
        editor.apply()
    }
}
