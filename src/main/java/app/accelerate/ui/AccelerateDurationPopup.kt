/*
 * Shows a popup with today's accelerated hours and the user's VIP status. The constructor inflates
 * the layout, keeps its child views in nullable fields and styles them once. showDuration then
 * recomputes the hour count from watched-video progress and restyles. updateStyle does the shared
 * work: it picks a palette by whether the context is an AccelerateDurationActivity, sets the VIP
 * text from VipManager, and chooses which ad section to show from pkgName, so pkgName must be set
 * before it runs.
 */
package app.accelerate.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.mibelor.na.R
import app.util.DrawableFactory
import app.util.FreeSpeedConfig
import com.galtenor.kxqp.ui.activity.AccelerateDurationActivity
import com.galtenor.kxqp.ui.data.model.WatchVideoListBean
import com.galtenor.kxqp.ui.vip.VipManager

class AccelerateDurationPopup : PopupWindow {
    var adGameContainer: LinearLayout? = null
    var adRobloxContainer: LinearLayout? = null
    var vipStatusText: TextView? = null
    var accDurationText: TextView? = null
    var vipContainer: View? = null
    var vipText: TextView? = null
    var adContainer: View? = null
    var adText: TextView? = null
    var adTextV2: TextView? = null
    
    val context: Context
    var pkgName: String? = null

    constructor(context: Context, pkgName: String?) : super(context) {
        this.context = context
        this.pkgName = pkgName
        val view = LayoutInflater.from(context).inflate(
            R.layout.popup_acc_duration_info, null
        )
        contentView = view
        // Paired with outside-touchable, a non-null background drawable lets a tap outside the
        // popup dismiss it.
        setBackgroundDrawable(ColorDrawable())
        setOutsideTouchable(true)

        adContainer = contentView.findViewById(R.id.ll_ad_container)
        vipContainer = contentView.findViewById(R.id.ll_vip_container)
        
        adText = contentView.findViewById(R.id.tv_ad_text)
        adTextV2 = contentView.findViewById(R.id.tv_ad_text_v2)
        vipText = contentView.findViewById(R.id.tv_vip_text)
        adGameContainer = contentView.findViewById(R.id.ll_ad_game)
        adRobloxContainer = contentView.findViewById(R.id.ll_ad_roblox)
        accDurationText = contentView.findViewById(R.id.tv_acc_duration)
        vipStatusText = contentView.findViewById(R.id.tv_vip_status)

        // The first styling runs here, using the package name passed to the constructor.
        updateStyle()
    }


    fun showDuration(bean: WatchVideoListBean?, pkg: String) {
        pkgName = pkg
        // Only entries with is_watch == 1 are added; a null bean or a null progress list leaves
        // the total at 0.
        var totalTime = 0L
        if (bean?.watch_video_progress != null) {
            for (videoBean in bean.watch_video_progress!!) {
                if (videoBean.is_watch == 1) {
                    totalTime += videoBean.getDuration()
                }
            }
        }
        // Integer division by the milliseconds in an hour truncates: a total of 5,400,000 gives 1,
        // and anything under 3,600,000 gives 0.
        val hours = (totalTime / (60 * 60 * 1000))
        accDurationText?.text = context.getString(R.string.get_acc_duration_today, hours)

        // This restyles because pkg may have changed which ad section should be visible.
        updateStyle()
    }

    fun updateStyle() {
        if (context is AccelerateDurationActivity) {
            contentView.setBackgroundResource(R.drawable.bg_text_wrap_white)
            adContainer?.background = DrawableFactory.createRadiusDrawable(Color.parseColor("#104B76FB"), 10)
            vipContainer?.background = DrawableFactory.createRadiusDrawable(Color.parseColor("#104B76FB"), 10)
            adText?.setTextColor(Color.parseColor("#333333"))
            vipText?.setTextColor(Color.parseColor("#333333"))
            adTextV2?.setTextColor(Color.parseColor("#333333"))
        } else {
            contentView.setBackgroundResource(R.drawable.bg_text_wrap_black)
            adContainer?.background = DrawableFactory.createRadiusDrawable(Color.parseColor("#1AFFFFFF"), 10)
            vipContainer?.background = DrawableFactory.createRadiusDrawable(Color.parseColor("#1AFFFFFF"), 10)
            adText?.setTextColor(Color.WHITE)
            vipText?.setTextColor(Color.WHITE)
            adTextV2?.setTextColor(Color.WHITE)
        }
        // VIP status is read again on every call, so each restyle reflects the current membership.
        vipStatusText?.text = if (VipManager.getInstance(context).isVip()) context.getString(R.string.has_vip)
            else context.getString(R.string.not_has_vip)
        val pkg = pkgName
        // A null package takes the else branch and shows the game ad section.
        if (pkg != null && FreeSpeedConfig.isOnlyVipSpeedPkg(pkg)) {
            adGameContainer?.visibility = View.GONE
            adRobloxContainer?.visibility = View.VISIBLE
        } else {
            adGameContainer?.visibility = View.VISIBLE
            adRobloxContainer?.visibility = View.GONE
        }
    }
}
