/*
 * Stand-in for the Xiaomi app store's self-update module (it asks the phone's store, an outside
 * service): the store here knows no newer version of the app and opens no update page, so the app
 * keeps to its own server's update.
 */
package com.mibelor.marketupdate.xiaomi

import android.content.Context
import com.mibelor.marketupdate.base.MarketUpdateInfo
import update.UpdateChecker

object MiMarketUpdate : UpdateChecker {
    override fun hasUpdate(context: Context?, info: MarketUpdateInfo?): Boolean = false

    override fun fetchUpdateInfo(context: Context?, callback: ((MarketUpdateInfo?) -> Unit)?) {
        callback?.invoke(null)
    }
}
