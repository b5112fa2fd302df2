/*
 * Holds the VIP helpers for a flash-sale countdown, gating of the "about to expire" and "expired"
 * dialogs, pre-VIP fetching and status reporting. The countdown state lives in the "sp_vip_goods"
 * preferences. getVipGoodsCountdownMillis writes the first-trigger time there, and
 * isFirstLimitedTimeExpired reads it back. Dialog show times are stored in "sp_vip_related" under
 * keys that end with the user id. checkPreVip reads the stored new-device pre-VIP days, posts the
 * bean to VipManager and then refreshes the analytics flag through reportVipStatus.
 */
package com.galtenor.kxqp.ui.vip

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.gs.util.showVipAboutToExpireDialog
import com.galtenor.kxqp.statistics.BiTracker
import com.galtenor.kxqp.ui.activity.VipPurchaseActivity
import app.repository.PreVipRepository
import com.galtenor.user.account.util.UserInfoStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 获取道具限时抢购倒计时毫秒
 */
fun getVipGoodsCountdownMillis(context: Context): Long {
    val sp = SpUtils.getInstance(context, "sp_vip_goods")
    var remainMills = 0L
    var limitedTimeStamp = sp.getLong("SP_KEY_VIP_GOODS_LIMITED_TIME", 0L)
    val currentTimeStamp = System.currentTimeMillis()
    // The limit key is 0 only before the first call, so the first-trigger time is written once.
    if (limitedTimeStamp == 0L) {
        // 第一次触发抢购限时
        sp.commitLong("SP_KEY_VIP_GOODS_FIRST_LIMITED_TIME", currentTimeStamp)
    }

    val limitedTimeInterval: kotlin.Long = 30 * 60 * 1000L // 抢购时限
    // The 30-minute window is re-armed on the first call, or when now is more than 30 days past
    // the stored end. For example, an end stamp T stays in place until now exceeds T plus
    // 2,592,000,000 ms.
    if (limitedTimeStamp == 0L || currentTimeStamp - limitedTimeStamp > 30 * 24 * 60 * 60 * 1000L) {
        // 30天后重新开放限时
        limitedTimeStamp = currentTimeStamp + limitedTimeInterval
        sp.commitLong("SP_KEY_VIP_GOODS_LIMITED_TIME", limitedTimeStamp)
    }

    if (limitedTimeStamp > currentTimeStamp) {
        remainMills = (limitedTimeStamp - currentTimeStamp)
        // If now is 10 minutes before the end, the result is 600,000 ms. A gap longer than 30
        // minutes, which can happen when the clock moves back, yields 0.
        if (remainMills > limitedTimeInterval) {//倒计时超过了限定时间
            remainMills = 0L
        }
    }
    return remainMills
}

/**
 * 首次限时检查
 */
fun isFirstLimitedTimeExpired(context: Context): Boolean {
    val sp = SpUtils.getInstance(context, "sp_vip_goods")
    val currentTimeStamp = System.currentTimeMillis()
    // When the key is missing, the default of now gives 0 elapsed, so the result is false.
    val firstLimitedTimeStamp = sp.getLong("SP_KEY_VIP_GOODS_FIRST_LIMITED_TIME", currentTimeStamp)
    val limitedTimeInterval: kotlin.Long = 30 * 60 * 1000L // 抢购时限
    return currentTimeStamp - firstLimitedTimeStamp >= limitedTimeInterval
}

fun startVipPurchase(context: Context) {
    val intent = Intent(context, VipPurchaseActivity::class.java)
    context.startActivity(intent)
}

fun checkExpiringVipDialog(context: FragmentActivity) {
    val manager = VipManager.getInstance(context)
    // The dialog is only considered for logged-in users who are currently VIP.
    if (!manager.isVip() || !UserInfoStore.isLoggedIn(context)) return

    // 剩余高速天数大于两天
    if (manager.getHighSpeedRemainDays() > 2) return

    // 最后一次高速过期时间已过则不弹
    val lastExpireTimeStamp = manager.getLastHighSpeedExpireTimeStamp()
    val currentTimeMillis = System.currentTimeMillis()
    // A zero expiry stamp skips this check and does not suppress the dialog.
    if (lastExpireTimeStamp != 0L && currentTimeMillis > lastExpireTimeStamp) return

    val sp = SpUtils.getInstance(context, "sp_vip_related")
    val userId = UserInfoStore.getUserId(context)
    //上一次即将过期弹窗的显示时间
    val dialogShowTime = sp.getLong("SP_KEY_VIP_IS_EXPIRING_DIALOG_SHOW_TIME_$userId", 0L)
    val intervalDays = 2 * VipManager.ONE_DAY_SECONDS * 1000 //间隔两天
    // With a shown time S, the dialog stays suppressed until now exceeds S plus 172,800,000 ms.
    if (dialogShowTime != 0L && currentTimeMillis - dialogShowTime <= intervalDays) return//时间在两天之内不弹

    showVipAboutToExpireDialog(context, ExpiringDialogCallback)
    // The show time is recorded right after the dialog is requested, which starts the next two-day
    // gap.
    sp.commitLong("SP_KEY_VIP_IS_EXPIRING_DIALOG_SHOW_TIME_$userId", currentTimeMillis)
}

fun shouldShowExpiredDialog(context: FragmentActivity): Boolean {
    val manager = VipManager.getInstance(context)
    if (manager.isVip() || !UserInfoStore.isLoggedIn(context)) return false
    val sp = SpUtils.getInstance(context, "sp_vip_related")
    //上一次过期弹窗的显示时间
    val dialogShowTime = sp.getLong("SP_KEY_VIP_EXPIRED_DIALOG_SHOW_TIME_${UserInfoStore.getUserId(context)}", 0L)

    //vip的最后过期时间
    val vipExpiredTime = manager.getLastHighSpeedExpireTimeStamp()
    // 在最后一次过期时间后显示过弹窗则不在显示
    return vipExpiredTime > dialogShowTime
}

fun checkPreVip(context: Context) {
    // The fetch only runs for users who are logged out.
    if (UserInfoStore.isLoggedIn(context)) return
    // The work runs on GlobalScope, so it is not tied to the caller's lifecycle.
    GlobalScope.launch(Dispatchers.IO) {
        LogUtil2.d("checkPreVip", "begin getPreVip.")
        val preVipBean = PreVipRepository.getInstance().fetchPreVip(context).data
        preVipBean?.let {
            LogUtil2.d("checkPreVip", "postPreVipBean $preVipBean")
            if (!it.isPreVip()) {
                val preVipDaysOnNewDevice = getPreVipDaysOnNewDevice(context)
                // Stored days replace vipDays only when the bean is not already pre-VIP and the
                // stored value is positive.
                if (preVipDaysOnNewDevice > 0) {
                    it.vipDays = preVipDaysOnNewDevice
                }
            }
            VipManager.getInstance(context).postPreVipBean(it)
            reportVipStatus(context)
        }
    }
}

fun reportVipStatus(context: Context) {
    val vipStatus = VipManager.getInstance(context).isVip()
    val preVipStatus = VipManager.getInstance(context).isPreVip()
    var isVip = "否"
    // Full VIP takes priority over pending pre-VIP when the label is chosen.
    if (vipStatus) isVip = "是"
    else if (preVipStatus) isVip = "待激活"

    BiTracker.setPublicParam(
        "is_vip_user",
        isVip
    )
}

@JvmName("getPreVipDaysOnNewDevice")
fun getPreVipDaysOnNewDevice(context: Context): Int {
    val sp = SpUtils.getInstance(context, "sp_vip_related")
    // A value of 0 means no override in checkPreVip.
    return sp.getInt("SP_KEY_PRE_VIP_DAYS_ON_NEW_DEVICE", 0)
}

@JvmName("setPreVipDaysOnNewDevice")
fun setPreVipDaysOnNewDevice(context: Context, days: Int) {
    val sp = SpUtils.getInstance(context, "sp_vip_related")
    sp.commitInt("SP_KEY_PRE_VIP_DAYS_ON_NEW_DEVICE", days)
}
