/*
 * Drives a header status panel and a separate full-line tips card, choosing one of four display
 * states from VIP status and the latest value of DownloadTipsState.tipCount. bindViews must run
 * first, because refreshView returns early while headView is null. refreshView runs on ON_RESUME
 * and on each tipCount emission once the card is bound, and it restyles only when the computed
 * state differs from lastState. In the full state it also calls refreshLeadVipCard, which uses
 * timestamps and a flag in the "sp_abtest" preferences to show, keep or expire the card. The
 * header button and the card share one click listener.
 */
package com.galtenor.kxqp.feature.ab.helper

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.download5.DownloadTipsState
import app.stats3.BiReporter
import app.util.DisplayUtils
import app.util.DrawableFactory
import com.mibelor.na.R
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.data.model.LeadVipBean
import com.galtenor.kxqp.ui.vip.VipManager
import com.galtenor.kxqp.ui.widget.custom.FullLineTipsCard
import log.Logger
import status.AccStatusText
import vip.showExpiringDialog

class AbTestACHelper(
    context: FragmentActivity,
) : LifecycleObserver {

    /**
     * The numeric values do not give the priority between states; that comes from the order of
     * checks in computeVipState.
     */
    companion object {
        const val VIP_STATE_CROWBED = 3
        const val VIP_STATE_FULL = 1
        const val VIP_STATE_PRE_VIP = 2
        const val VIP_STATE_NORMAL = 0
    }

    private val mContext: FragmentActivity = context

    private var headView: View? = null
    private var propContent: ConstraintLayout? = null
    private var preVipIcon: ImageView? = null
    private var lineIcon: ImageView? = null
    private var lineStateText: TextView? = null
    private var propText: TextView? = null
    private var upgradeButton: TextView? = null
    private var fullLineTipsCard: FullLineTipsCard? = null

    /**
     * Holds the latest tipCount value and starts at 0. Only the value 1 matters, since
     * computeVipState maps it to VIP_STATE_FULL for non-VIP users.
     */
    private var vipLineState: Int = 0
    /**
     * -1 matches no state constant, so the first refreshView after binding always applies a style.
     */
    private var lastState: Int = -1

    init {
        // The observation is tied to the activity's lifecycle. The value is stored even before
        // binding, but a refresh runs only while the card reference is set, that is after
        // bindViews and before onDestroy.
        DownloadTipsState.tipCount.observe(context) {
            vipLineState = it
            if (fullLineTipsCard != null) {
                refreshView()
            }
        }
    }
    /**
     * A single listener is handed to both the upgrade button and the card, so it switches on view
     * ids from both.
     */
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.open_vip_button -> {
                showExpiringDialog(mContext)

                // bi上报：爆满状态升级线路弹窗 - 升级线路按钮 - 点击事件
                val map = HashMap<String?, String?>()
                map["page_type"] = "弹窗页"
                map["dialog_name"] = "加速页_爆满状态升级线路弹窗"
                map["button_name"] = "加速页_爆满状态升级线路弹窗_升级线路按钮"
                map["button_function"] = "进入线路升级页"
                BiReporter.reportClickEvent(map)
            }

            R.id.close_btn -> {
                fullLineTipsCard?.hide()
                // Closing stores the close time and clears the showing flag. showFullLineCard then
                // waits more than three days from this timestamp before showing the card again.
                val instance = SpUtils.getInstance(context, "sp_abtest")
                instance.commitLong("sp_key_last_close_full_line_time", System.currentTimeMillis())
                instance.commitBoolean("sp_key_full_line_show_state", false)

                // bi上报：爆满状态升级线路弹窗 - 关闭按钮 - 点击事件
                val map = HashMap<String?, String?>()
                map["page_type"] = "弹窗页"
                map["dialog_name"] = "加速页_爆满状态升级线路弹窗"
                map["button_name"] = "加速页_爆满状态升级线路弹窗_关闭按钮"
                map["button_function"] = "弹窗取消"
                BiReporter.reportClickEvent(map)
            }

            R.id.tv_upgrade -> {
                showExpiringDialog(mContext)
                // bi上报：主页 - 切换按钮 - 点击事件
                val map = HashMap<String, String>()
                map["page_type"] = "主页"
                // The label is chosen from VIP status at the moment of the click, not from the
                // displayed state.
                map["button_name"] =
                    if (VipManager.getInstance(mContext).isVip()) "加速页_续费按钮" else "加速页_切换按钮"
                map["button_function"] = "进入线路升级页"
                BiReporter.reportClickEvent(map)
            }
        }
    }

    /**
     * Hides the card once it has been shown for more than a day. It is called only from
     * refreshLeadVipCard while the card reports itself shown.
     */
    fun expireFullLineTip() {
        val now = System.currentTimeMillis()
        val showState = SpUtils.getInstance2(mContext, "sp_abtest")
        // When no show time is stored, the default is now, so the difference is 0 and the card
        // stays.
        val lastShowTime = showState.getLong("sp_key_last_show_full_line_time", now)
        // 卡片显示状态下，超过一天后自动消失
        if (now - lastShowTime > 24 * 60 * 60 * 1000) {
            fullLineTipsCard?.hide()
            showState.commitLong("sp_key_last_close_full_line_time", now)
            showState.commitBoolean("sp_key_full_line_show_state", false)
        }
    }

    /**
     * A bean of null is passed on to the card unchanged.
     */
    fun showFullLineCard(bean: LeadVipBean?) {
        val showState = SpUtils.getInstance2(mContext, "sp_abtest")
        // The default of 0 makes the difference very large on first use, so a card that has never
        // been closed is shown at once.
        val lastCloseTime = showState.getLong("sp_key_last_close_full_line_time", 0L)
        val isCardShowing = showState.getBoolean("sp_key_full_line_show_state", false)
        val now = System.currentTimeMillis()
        // While the stored flag says the card is showing, it is shown again without writing a new
        // show time or reporting. This keeps the original show time for the one-day expiry check.
        if (isCardShowing) {
            // 卡片处于显示状态时继续显示
            fullLineTipsCard?.show(bean)
        } else if (now - lastCloseTime > 3 * 24 * 60 * 60 * 1000) {
            // 加速页关闭超过3天后重新显示
            fullLineTipsCard?.show(bean)

            showState.commitLong("sp_key_last_show_full_line_time", now)
            showState.commitBoolean("sp_key_full_line_show_state", true)

            // bi上报：加速页爆满状态升级线路弹窗 -显示次数
            val map = HashMap<String, String>()
            map["dialog_type"] = "弹窗"
            map["dialog_name"] = "加速页_爆满状态升级线路弹窗"
            BiReporter.showDialog(map)
        }
    }

    /**
     * The order of checks sets priority: VIP beats a full line, a full line beats pre-VIP, and
     * anything else is crowded. Example: a non-VIP, pre-VIP user with tipCount 1 gets
     * VIP_STATE_FULL, while the same user with tipCount 0 gets VIP_STATE_PRE_VIP.
     */
    fun computeVipState(): Int {
        return when {
            VipManager.getInstance(mContext).isVip() -> VIP_STATE_NORMAL
            // 1: 线路爆满
            vipLineState == 1 -> VIP_STATE_FULL
            VipManager.getInstance(mContext).isPreVip() -> VIP_STATE_PRE_VIP
            else -> VIP_STATE_CROWBED
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Logger.d("AbTestACHelper", "Lifecycle.onCreate")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.d("AbTestACHelper", "Lifecycle.onDestroy")
        // With headView null, refreshView returns at once. With the card null, the tipCount
        // observer stops refreshing, and the click and card calls become no-ops through the safe
        // calls.
        headView = null
        propContent = null
        lineStateText = null
        propText = null
        upgradeButton = null
        fullLineTipsCard = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Logger.d("AbTestACHelper", "Lifecycle.onResume")
        // Re-evaluates the state on each resume. If the state has not changed but is the full
        // state, the card is still rechecked.
        refreshView()
    }

    fun refreshLeadVipCard() {
        Logger.d("AbTestACHelper", "FullLineTipsCard.isShow(): ${fullLineTipsCard?.isShown()}")
        // A shown card is only checked for expiry. A card that is not shown goes through the
        // three-day rule in showFullLineCard.
        if (fullLineTipsCard?.isShown() == true) { // 爆满升级更快时长卡片已显示
            // 需要根据上次显示时间判断是否过期
            expireFullLineTip()
        } else {
            // 根据当次显示状态和上次关闭时间的差值是否>3天判断是否显示
            val cache = SpUtils.getInstance2(mContext, "sp_abtest")
                .getString("sp_key_lead_vip_cache", "")
            // A missing or empty cache gives a null bean; otherwise the cached string is parsed by
            // LeadVipBean.parse.
            val bean = when {
                !TextUtils.isEmpty(cache) -> LeadVipBean.parse(cache)
                else -> null
            }
            showFullLineCard(bean)
        }
    }

    fun refreshView() {
        if (headView == null) return
        val vipState = computeVipState()
        // An unchanged state skips restyling. Only the full state needs repeat work, because
        // whether the card shows or expires depends on elapsed time.
        if (vipState == lastState) {
            // VIP状态没有改变，但是爆满升级更快时长卡片状态变化
            if (vipState == VIP_STATE_FULL) refreshLeadVipCard()
            return
        }
        // lastState is updated before the styling, so a repeat call inside the apply methods would
        // take the early-return path.
        lastState = vipState

        // The other three apply methods hide the card themselves. applyFullState leaves the card
        // alone, and refreshLeadVipCard decides its visibility.
        when (vipState) {
            VIP_STATE_NORMAL -> applySmoothState()
            VIP_STATE_FULL -> {
                applyFullState()
                refreshLeadVipCard()
            }
            VIP_STATE_PRE_VIP -> applyLoginState()
            VIP_STATE_CROWBED -> applyCrowdedState()
        }
    }

    /**
     * Views are looked up inside headView by id. An id that is not found leaves that field null,
     * and every later use goes through safe calls.
     */
    fun bindViews(headView: View, fullLineTipsCard: FullLineTipsCard) {
        this.headView = headView
        propContent = headView.findViewById(R.id.cl_prop_content)
        preVipIcon = headView.findViewById(R.id.iv_pre_vip)
        lineIcon = headView.findViewById(R.id.iv_icon)
        lineStateText = headView.findViewById(R.id.tv_line_state)
        propText = headView.findViewById(R.id.tv_prop)
        upgradeButton = headView.findViewById(R.id.tv_upgrade)
        upgradeButton?.setOnClickListener(clickListener)

        this.fullLineTipsCard = fullLineTipsCard
        fullLineTipsCard.setClickListener(clickListener)
    }

    /**
     * Uses the same blue panel and switch-line button as applyFullState. It differs in the state
     * label text and colour, and it hides the card.
     */
    fun applyCrowdedState() {
        propContent?.setBackground(
            DrawableFactory.createStrokeDrawable(
                Color.parseColor("#EBF0FF"),
                8,
                Color.parseColor("#CAD7FF")
            )
        )
        lineIcon?.setImageResource(R.drawable.ic_line_acc)
        preVipIcon?.visibility = View.GONE
        lineStateText?.visibility = View.VISIBLE
        lineStateText?.text = mContext.getString(R.string.line_crowd)
        lineStateText?.setTextColor(Color.WHITE)
        lineStateText?.setBackground(DrawableFactory.createCornerDrawable(Color.parseColor("#FF673F"), 8f, 0f, 3f, 0f))
        propText?.text = mContext.getString(R.string.normal_line_acc)
        propText?.setTextColor(mContext.getResources().getColor(R.color.black_333333))
        val upgrade = mContext.getString(R.string.switch_line)
        upgradeButton?.setBackground(DrawableFactory.createRadiusDrawable(Color.parseColor("#1a4B76FB"), 4))
        upgradeButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_line_switch, 0, 0, 0)
        upgradeButton?.setCompoundDrawablePadding(DisplayUtils.dpToPxInt(6f))
        upgradeButton?.text = upgrade
        upgradeButton?.setTextColor(mContext.getResources().getColor(R.color.cor_4b76fb))
        upgradeButton?.visibility = View.VISIBLE
        fullLineTipsCard?.hide()
    }

    /**
     * Matches the crowded styling except for the label text and its colour. The card is not
     * touched here.
     */
    fun applyFullState() {
        propContent?.setBackground(
            DrawableFactory.createStrokeDrawable(
                Color.parseColor("#EBF0FF"),
                8,
                Color.parseColor("#CAD7FF")
            )
        )
        lineIcon?.setImageResource(R.drawable.ic_line_acc)
        preVipIcon?.visibility = View.GONE
        lineStateText?.visibility = View.VISIBLE
        lineStateText?.text = mContext.getString(R.string.line_full)
        lineStateText?.setTextColor(Color.WHITE)
        lineStateText?.setBackground(DrawableFactory.createCornerDrawable(Color.parseColor("#FF2000"), 8f, 0f, 3f, 0f))
        propText?.text = mContext.getString(R.string.normal_line_acc)
        propText?.setTextColor(mContext.getResources().getColor(R.color.black_333333))
        val upgrade = mContext.getString(R.string.switch_line)
        upgradeButton?.setBackground(DrawableFactory.createRadiusDrawable(Color.parseColor("#1a4B76FB"), 4))
        upgradeButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_line_switch, 0, 0, 0)
        upgradeButton?.setCompoundDrawablePadding(DisplayUtils.dpToPxInt(6f))
        upgradeButton?.text = upgrade
        upgradeButton?.setTextColor(mContext.getResources().getColor(R.color.cor_4b76fb))
        upgradeButton?.visibility = View.VISIBLE
    }

    /**
     * Clears the compound drawable and padding. This removes the switch icon that the crowded and
     * full states put on the button.
     */
    fun applySmoothState() {
        propContent?.setBackground(
            DrawableFactory.createStrokeDrawable(
                Color.parseColor("#F0EEEB"),
                8,
                Color.parseColor("#E6D8B9")
            )
        )
        lineIcon?.setImageResource(R.drawable.icon_acc_vip)
        preVipIcon?.visibility = View.GONE
        lineStateText?.visibility = View.VISIBLE
        lineStateText?.text = mContext.getString(R.string.line_smooth)
        lineStateText?.setTextColor(Color.parseColor("#422A00"))
        lineStateText?.setBackground(DrawableFactory.createCornerDrawable(Color.parseColor("#EDC062"), 8f, 0f, 3f, 0f))
        // The status text for VIPs comes from AccStatusText rather than from a string resource.
        propText?.text = AccStatusText.getVipStatusText(mContext, true)
        propText?.setTextColor(Color.parseColor("#5C3E00"))
        val upgrade = mContext.getString(R.string.renew) + ">"
        upgradeButton?.setBackground(DrawableFactory.createRadiusDrawable(Color.parseColor("#EDC062"), 4))
        upgradeButton?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        upgradeButton?.setCompoundDrawablePadding(0)
        upgradeButton?.text = upgrade
        upgradeButton?.setTextColor(Color.parseColor("#422A00"))
        upgradeButton?.visibility = View.VISIBLE
        fullLineTipsCard?.hide()
    }

    /**
     * Swaps the line-state label for the pre-VIP icon. This method does not set the button's
     * visibility, so it keeps whatever an earlier state or the layout gave it.
     */
    fun applyLoginState() {
        propContent?.setBackground(
            DrawableFactory.createStrokeDrawable(
                Color.parseColor("#F0EEEB"),
                8,
                Color.parseColor("#E6D8B9")
            )
        )
        // Resource id 0 clears the icon's image.
        lineIcon?.setImageResource(0)
        lineStateText?.visibility = View.GONE
        preVipIcon?.visibility = View.VISIBLE
        propText?.text = AccStatusText.getPreVipStatusText(mContext)
        propText?.setTextColor(Color.parseColor("#5C3E00"))
        // The button label is a fixed string here rather than a string resource like the other
        // states use.
        val upgrade = "登录后自动激活>"
        upgradeButton?.setBackground(DrawableFactory.createRadiusDrawable(Color.parseColor("#EDC062"), 4))
        upgradeButton?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        upgradeButton?.setCompoundDrawablePadding(0)
        upgradeButton?.text = upgrade
        upgradeButton?.setTextColor(Color.parseColor("#422A00"))
        fullLineTipsCard?.hide()
    }
}
