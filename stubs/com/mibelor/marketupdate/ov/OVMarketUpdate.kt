/*
 * Stand-in for the OPPO and vivo app stores' self-update module (it asks the phone's store, an
 * outside service): brand is the phone's maker; the store here knows no newer version of the app
 * and opens no update page, so the app keeps to its own server's update.
 */
package com.mibelor.marketupdate.ov

import android.content.Context
import android.os.Build
import com.mibelor.marketupdate.base.MarketUpdateInfo
import update.UpdateChecker
import java.util.Locale

object OVMarketUpdate : UpdateChecker {
    val brand: String = Build.BRAND.lowercase(Locale.ROOT)

    override fun hasUpdate(context: Context?, info: MarketUpdateInfo?): Boolean = false

    override fun fetchUpdateInfo(context: Context?, callback: ((MarketUpdateInfo?) -> Unit)?) {
        callback?.invoke(null)
    }
}
