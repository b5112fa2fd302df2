package status

import android.content.Context
import com.galtenor.kxqp.ui.vip.VipManager
import com.mibelor.na.R

/**
 * The user's VIP state in words, from VipManager: the accelerate tab's line card and the VIP
 * page's title.
 */
object AccStatusText {

    /** Days left (and the end date) of the high-speed line, or of the exclusive line. */
    @JvmStatic
    fun getVipStatusText(context: Context, highSpeed: Boolean): String {
        val vip = VipManager.getInstance(context)
        return if (highSpeed) {
            context.getString(R.string.vip_status_high_speed, vip.getHighSpeedRemainDays(), vip.getHighSpeedExpireDate())
        } else {
            context.getString(R.string.vip_status_exclusive, vip.getExclusiveRemainDays(), vip.getExclusiveExpireDate())
        }
    }

    /** The pre-VIP days that wait for a login. */
    @JvmStatic
    fun getPreVipStatusText(context: Context): String =
        context.getString(R.string.pre_vip_status, VipManager.getInstance(context).getPreVipStateLiveData().value?.vipDays ?: 0)

    @JvmStatic
    fun getStatusText(context: Context): String {
        val vip = VipManager.getInstance(context)
        return when {
            vip.isHighSpeed() -> getVipStatusText(context, true)
            vip.isExclusive() -> getVipStatusText(context, false)
            vip.isPreVip() -> getPreVipStatusText(context)
            else -> context.getString(R.string.open_vip_title)
        }
    }
}
