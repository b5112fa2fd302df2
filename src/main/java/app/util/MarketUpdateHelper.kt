/*
 * Picks an app-market update checker for the device: the Xiaomi checker on MIUI, and the OV
 * checker on oppo or vivo brands when its class is present. The checker is created on first use
 * and kept; if none fits, creation is tried again on the next call. With no checker, tryUpdate
 * returns false.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.util.Log
import com.mibelor.marketupdate.base.MarketUpdateInfo
import com.mibelor.marketupdate.ov.OVMarketUpdate
import com.mibelor.marketupdate.xiaomi.MiMarketUpdate
import update.UpdateChecker

/**
 * 按照厂商来区分，当前只兼容小米和 oppo、vivo
 * */
object MarketUpdateHelper {
    private var updater: UpdateChecker? = null
    private val classExistsCache = mutableMapOf<String, Boolean>()

    fun checkUpdate(context: Context, updateCallback: (MarketUpdateInfo?) -> Unit) {
        if (updater == null) {
            updater = createUpdater()
        }
        // With no checker, the callback receives null straight away instead of waiting for a
        // network result.
        updater?.fetchUpdateInfo(context, updateCallback) ?: updateCallback.invoke(null)
    }

    /**
     * 从本地检测应用市场可能存在的升级入口
     * */
    fun tryUpdate(activity: Activity, marketUpdateInfo: MarketUpdateInfo): Boolean {
        if (updater == null) {
            updater = createUpdater()
        }
        return updater?.hasUpdate(activity, marketUpdateInfo) ?: false
    }

    fun createUpdater(): UpdateChecker? {
        // A MIUI device without the Xiaomi class gets null; it never falls through to the oppo or
        // vivo checker.
        if (MiuiInstallNotice.isMiuiRom() || DeviceUtils.isMiui()) {
            return if (isXiaomiAvailable()) {
                MiMarketUpdate
            } else {
                Log.e("MarketUpdateUtils", "getInstance: xiaomi null")
                null
            }
        } else if (
            isOppoVivoAvailable() &&
            (OVMarketUpdate.brand == "oppo"
                    || OVMarketUpdate.brand == "vivo")) {
            return OVMarketUpdate
        } else {
            Log.e("MarketUpdateUtils", "getInstance: final null")
            return null
        }
    }

    fun isClassPresent(className: String): Boolean {
        // Each class name is looked up once and the result is cached, misses included, so later
        // checks skip Class.forName.
        return classExistsCache.getOrPut(className) {
            try {
                Class.forName(className)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    fun isXiaomiAvailable() = isClassPresent("com.mibelor.marketupdate.xiaomi.MiMarketUpdate")
    fun isOppoVivoAvailable() = isClassPresent("com.mibelor.marketupdate.ov.OVMarketUpdate")
}
