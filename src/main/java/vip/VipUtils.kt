/*
 * Top-level VIP helpers: a 30-minute limited-offer countdown kept in "sp_vip_goods", a background
 * pre-VIP fetch for logged-out users, per-user rate-limited expiring and expired checks kept in
 * "sp_vip_related", opening the purchase screen, and analytics of VIP state. VipManager supplies
 * membership state, SpUtils persists timestamps and flags, and BiLoader takes public params and
 * events. isFirstLimitedTimeExpired reads the start time that only getLimitedTimeLeft writes.
 */
package vip

import account.dialog.UserManager
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.gs.util.showVipAboutToExpireDialog
import com.galtenor.kxqp.ui.activity.VipPurchaseActivity
import com.galtenor.kxqp.ui.vip.VipManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.Logger
import org.json.JSONObject
import app.repository.PreVipRepository
import app.stats3.BiLoader

/**
 * Returns the milliseconds left in a 30-minute offer window, or 0. A window set at 10:00 ends at
 * 10:30, so a call at 10:20 returns 600000, a call at 10:40 returns 0, and once more than 30 days
 * have passed since 10:30 a new window starts.
 */
fun getLimitedTimeLeft(context: Context): Long {
    val sp = SpUtils.getInstance(context, "sp_vip_goods")
    var limitedTime = sp.getLong("SP_KEY_VIP_GOODS_LIMITED_TIME", 0)

    val now = System.currentTimeMillis()
    if (limitedTime == 0L) {
        // Written only on the very first call, when no deadline exists yet.
        sp.commitLong("SP_KEY_VIP_GOODS_FIRST_LIMITED_TIME", now)
    }

    // The 30L makes the 30-day span (2,592,000,000 ms) Long arithmetic; as Int it would overflow.
    if (limitedTime == 0L || now - limitedTime > 30L*24*60*60*1000) {
        limitedTime = now + 30*60*1000
        sp.commitLong("SP_KEY_VIP_GOODS_LIMITED_TIME", limitedTime)
    }

    // A deadline more than 30 minutes ahead, e.g. after the device clock moved back, also yields
    // 0.
    return if (limitedTime > now && limitedTime - now <= 30*60*1000) {
        limitedTime - now
    } else {
        0
    }
}

fun checkPreVip(context: Context) {
    // Only logged-out users are checked; the fetch runs on the IO dispatcher in GlobalScope,
    // outside any lifecycle.
    if (UserManager.isLoggedIn(context)) return

    GlobalScope.launch(Dispatchers.IO) {
        Logger.d("checkPreVip", "begin getPreVip.")
        val repository = PreVipRepository.getInstance()
        val result = repository.fetchPreVip(context)
        val preVipBean = result.data
        if (preVipBean != null) {
            Logger.d("checkPreVip", "postPreVipBean " + preVipBean);
            // Without a server pre-VIP, a positive day count saved by savePreVipDays replaces
            // vipDays.
            if (!preVipBean.isPreVip()) { // 没有预备会员，但是设置了新设备预备会员天数
                getPreVipDaysOnNewDevice(context)?.let {
                    if (it > 0) preVipBean.vipDays = it
                }
            }

            // The bean is posted before reporting, so reportVipInfo reads the updated VipManager
            // state.
            VipManager.getInstance(context).postPreVipBean(preVipBean)
            //上报赠送记录信息
            reportFreeVip(preVipBean.hasGiveVip)
            reportVipInfo(context)
        }
    }
}

/**
 * Shows the expiring dialog for a logged-in VIP whose high-speed membership has at most 2 days
 * left and has not yet expired, at most once per 2 days per user.
 */
fun showExpiringDialog(context: FragmentActivity) {
    val vipManager = VipManager.getInstance(context)
    if (!vipManager.isVip() || !UserManager.isLoggedIn(context)) {
        return
    }

    if (vipManager.getHighSpeedRemainDays() > 2) {
        return
    }

    val lastExpireTime = vipManager.getLastHighSpeedExpireTimeStamp()
    val now = System.currentTimeMillis()
    // 已经过期后，不进行即将过期的提示
    if (lastExpireTime != 0L && now > lastExpireTime) {
        return
    }

    val sp = SpUtils.getInstance(context, "sp_vip_related")
    val userId = UserManager.getUserId(context)
    val timeKey = "SP_KEY_VIP_IS_EXPIRING_DIALOG_SHOW_TIME_" + userId
    val time = sp.getLong(timeKey, 0)

    // 当前时间距离上次提示超过2天时，才进行提示
    if ((time != 0L && now - time <= 2*24*60*60000)) return

    showVipAboutToExpireDialog(context) { }
    // The time is stored right after the show call, not when the dialog is dismissed.
    sp.commitLong(timeKey, now)
}

/**
 * 获取新设备预备会员天数
 */
fun getPreVipDaysOnNewDevice(context: Context) : Int{
    val sp = SpUtils.getInstance(context, "sp_vip_related")
    // Returns 0 when nothing was saved.
    return sp.getInt("SP_KEY_PRE_VIP_DAYS_ON_NEW_DEVICE", 0)
}


/**
 * 保存新设备预备会员天数
 */
 fun savePreVipDays(context: Context, day: Int) {
    val sp = SpUtils.getInstance(context, "sp_vip_related")
    sp.commitInt("SP_KEY_PRE_VIP_DAYS_ON_NEW_DEVICE", day)
}

fun isFirstLimitedTimeExpired(context: Context): Boolean {
    val sp = SpUtils.getInstance(context, "sp_vip_goods")
    val now = System.currentTimeMillis()
    // A missing start time defaults to now, so before getLimitedTimeLeft has run this returns
    // false.
    val firstTime = sp.getLong("SP_KEY_VIP_GOODS_FIRST_LIMITED_TIME", now)
    if (now - firstTime < 30*60*1000) {
        return false
    }

    return true
}

fun openVipPurchase(context: Context) {
    openVipPurchaseForGame(context)
}

fun openVipPurchaseForGame(context: Context, packageName: String? = null) {
    val intent = Intent(context, VipPurchaseActivity::class.java)
    // With a null or empty package name, the purchase screen opens without the game extra.
    if (!packageName.isNullOrEmpty()) {
        intent.putExtra("game_packagename", packageName)
    }

    context.startActivity(intent)

}

/**
 * 是否需要展示会员到期弹窗
 */
fun shouldShowExpiredDialog(context: FragmentActivity): Boolean {
    val vipManager = VipManager.getInstance(context)
    val isVip = vipManager.isVip()
    // Only logged-in non-VIP users can qualify.
    if (isVip || !UserManager.isLoggedIn(context)) {
        return false
    }

    //第一组条件 会员是否过期，第2组条件如果判断会员过期了，过期时间是否大于上次弹窗时间，就弹出
    val userId = UserManager.getUserId(context)
    val sp = SpUtils.getInstance(context, "sp_vip_related")
    val timeKey = "SP_KEY_VIP_EXPIRED_DIALOG_SHOW_TIME_" + userId
    val lastDialogTime = sp.getLong(timeKey, 0)
    val expireTime = vipManager.getLastHighSpeedExpireTimeStamp()

    // Nothing here writes timeKey, so the result stays true until that time is stored elsewhere;
    // an expiry at 1000 with no record (0) gives true, and a record of 2000 gives false until a
    // later expiry.
    return expireTime > lastDialogTime //只要过期的时间大于当前用户最新的弹窗时间就显示
}
/**
 * 上报会员状态信息
 */
fun reportVipInfo(context: Context) {
    val isVip = VipManager.getInstance(context).isVip()
    val isPreVip = VipManager.getInstance(context).isPreVip()
    // VIP takes priority over pre-VIP when choosing the label.
    val resultBoolean =
        if (isVip)
            "是"
        else
            if (isPreVip) {
                "待激活"
            } else {
                "否"
            }
    BiLoader.setPublicPresetParam("is_vip_user", resultBoolean)
    // The detailed vip_99 event is sent only for VIP users.
    if(resultBoolean == "是"){
        try{
            val sp = SpUtils.getInstance(context, "sp_vip_related").sp
            val userId = UserManager.getUserId(context)
            // The flags are stored AES-encrypted as strings; only "true" in any letter case gives
            // true, and a missing value reads as "false".
            val isHighSpeed = SpUtils.getStringSPValueWithAesDecript(sp, "sp_key_is_high_speed_$userId", "false").toBoolean()
            val isExclusive = SpUtils.getStringSPValueWithAesDecript(sp, "sp_key_is_exclusive_$userId", "false").toBoolean()
            val json = JSONObject()
            json.put("vip-rid",userId)
            json.put("vip-previp", if (isPreVip) "是" else "否")
            json.put("vip-exclusive", if (VipManager.getInstance(context).isExclusive()) "是" else "否")
            // Each flag is sent twice, from VipManager and from the stored value, side by side.
            json.put("vip-exclusive-sp", if(isExclusive)"是" else "否")
            json.put("vip-highspeed", if (VipManager.getInstance(context).isHighSpeed()) "是" else "否")
            json.put("vip-highspeed-sp", if(isHighSpeed)"是" else "否")
            json.put("vip-login", if(UserManager.isLoggedIn(context))"是" else "否")
            BiLoader.reportBiEvent("vip_99",json)
        }  catch (e:Exception){
            // Any failure while building or sending the event is only logged, and the public param
            // set above stays in place.
            Log.e("--",e.toString())
        }
    }
}
fun reportIdDuration(duration: Long) {
    // Only whether the duration is positive is reported.
    BiLoader.setPublicPresetParam("99_id_duration", if (duration > 0) "有" else "无")
}

/**
 * 是否拥有赠送会员（1：是）
 * @param give 1 表示是
 */
fun reportFreeVip(give:Int){
    // Only exactly 1 gives true; any other value gives false.
    BiLoader.setPublicPresetParam("is_free_vip", give == 1)
}
