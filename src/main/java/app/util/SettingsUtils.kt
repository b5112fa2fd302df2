/*
 * Opens system settings screens and checks this package's battery-optimisation exemption. Every
 * method catches exceptions and only logs them under the SettingsUtils tag, so callers cannot tell
 * whether a screen opened. Intents carry no NEW_TASK flag, so starting from a non-Activity context
 * can throw and end up in that log.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log

object SettingsUtils {
    
    /**
     * 检查应用是否忽略了电池优化
     */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        try {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val name = context.packageName
            // There is no battery-optimisation API below API 23, so the code falls through and
            // returns true there. An exception also returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return pm.isIgnoringBatteryOptimizations(name)
            }
        } catch (e: Exception) {
            Log.e("SettingsUtils", "isIgnoringBatteryOptimizations: e.message: " + e.message)
        }
        return true
    }
    
    /**
     * 导航到应用详情页面
     */
    fun navigateToAppDetails(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The "package:" URI selects this app's own details page.
            intent.data = Uri.parse("package:" + context.packageName)
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("SettingsUtils", "navigateToAppDetails: e.message: " + e.message)
        }
    }
    
    /**
     * 导航到系统设置主页面
     */
    fun navigateToSettings(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_SETTINGS)
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("SettingsUtils", "navigateToSettings: e.message: " + e.message)
        }
    }
    
    /**
     * 导航到VPN设置页面
     */
    fun navigateToVpnSettings(context: Context) {
        try {
            // API 24 and later use the public VPN settings action; older releases use a plain
            // action string.
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent(Settings.ACTION_VPN_SETTINGS)
            } else {
                Intent("android.net.vpn.SETTINGS")
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("SettingsUtils", "navigateToVpnSettings: e.message: " + e.message)
        }
    }
    
    /**
     * 请求忽略电池优化
     */
    fun requestIgnoreBatteryOptimizations(context: Context) {
        try {
            // Does nothing below API 23. The request action opens a system dialog for this package
            // and needs the REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission declared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:" + context.packageName)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            Log.e("SettingsUtils", "requestIgnoreBatteryOptimizations: e.message: " + e.message)
        }
    }
}
