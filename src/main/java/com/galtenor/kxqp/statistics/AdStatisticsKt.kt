/*
 * Builds Chinese yes/no labels for analytics: one describes a game's UDP bypass setting, the other
 * sets the shared "is_ad_show" tracking parameter.
 */
package com.galtenor.kxqp.statistics

import android.content.Context
import com.android.admodule.impl.IAdModuleImpl
import com.galtenor.kxqp.ui.vip.VipManager
import app.util.GameInfoUtil

fun getUdpDirectState(context: Context, gamePkgName: String): String {
    val state = GameInfoUtil.getUdpBypass(context, gamePkgName)
    // Values outside 0 to 2 keep the raw number, so 3 yields "未知: 3".
    return when (state) {
        0 -> "否"
        1 -> "是"
        2 -> "非DNS的UDP包直出"
        else -> "未知: $state"
    }
}

/**
 * 上报广告是否曝光
 */
fun reportAdShow(context: Context) {
    // VIP users always report "否" without querying ad state.
    if (VipManager.getInstance(context).isVip()) {
        BiTracker.setPublicParam("is_ad_show", "否")
    } else {
        // Any one released ad type makes this true, and the checks stop at the first match.
        val show = IAdModuleImpl.isAdReleased(context, 1) ||
                IAdModuleImpl.isAdReleased(context, 2) ||
                IAdModuleImpl.isAdReleased(context, 4) ||
                IAdModuleImpl.isAdReleased(context, 5)
        BiTracker.setPublicParam("is_ad_show", if (show) "是" else "否")
    }
}
