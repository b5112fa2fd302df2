/*
 * Shows a bottom dialog where a VIP user picks the network line for one game: an exclusive line, a
 * normal line, or one high-speed region from a grid. The host builds it with the two-argument
 * constructor, chains the setters for labels and callbacks, then calls show(). Label text set
 * before the views exist is kept in a Runnable and replayed once setContent inflates the layout.
 * setContent hands off to initGameLines, which checks membership and game data, chooses which
 * options are visible and marks the previously chosen line from shared preferences. Each pick
 * stores the grade (plus the region for high speed), closes the dialog, reports a click event and
 * tells the host through selectCallBack whether the choice differs from the stored one.
 */
package com.galtenor.kxqp.ui.dialog

import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.mibelor.na.R
import com.galtenor.kxqp.gs.util.LogUtil
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.statistics.BiAction
import com.galtenor.kxqp.ui.adapter.SelectGameLineAdapter
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.data.model.ShowAreaBean
import com.galtenor.kxqp.ui.vip.VipManager
import com.galtenor.kxqp.ui.widget.NoScrollGridView
import com.galtenor.kxqp.ui.widget.ProgressWheel
import com.galtenor.kxqp.util.GameInfoUtil
import java.util.HashMap

/**
 * 选择游戏线路弹窗
 */
class SelectGameLineDialog() : BottomDialogFragment(), View.OnClickListener {

    /**
     * Callback types are passed to selectCallBack. dialogName is also the dialog_name field and
     * the prefix of button names in click reports.
     */
    companion object {
        const val TAG = "SelectGameLineDialog"
        const val dialogName = "加速页_节点区域选择弹窗"

        /** 选择了线路的回调 */
        const val CALLBACK_TYPE_SELECTED = 0

        /** 发生改变 */
        const val CALLBACK_TYPE_CHANGED = 1

        /** 发生错误的回调 */
        const val CALLBACK_TYPE_ERROR = 2

        /** 续费 */
        const val CALLBACK_TYPE_RENEW = 3
    }

    /**
     * Only the two-argument constructor sets these. An instance built with the no-argument
     * constructor leaves both unset, and initGameLines checks for that on mGameInfo.
     */
    private lateinit var mFragmentManager: FragmentManager
    private lateinit var mGameInfo: GameInfo

    private lateinit var progress_bar: ProgressWheel
    /**
     * These three views are public, unlike the others, and are filled in setContent. The
     * set...Text methods test isInitialized on them to decide between writing now and queuing the
     * text.
     */
    lateinit var tv_select_line: TextView
    lateinit var tv_renew: TextView
    lateinit var tv_exclusive_line: TextView

    private lateinit var tv_normal_line: TextView
    private lateinit var gv_high_speed: NoScrollGridView
    private lateinit var mHighSpeedAdapter: SelectGameLineAdapter
    private lateinit var mVipManager: VipManager

    /**
     * Receives one of the CALLBACK_TYPE_ constants, with the dialog as receiver. It is invoked
     * after dismiss() on every path except renew with confirmAutoDismiss off.
     */
    private var selectCallBack: (
        SelectGameLineDialog.(callbackType: Int) -> Unit
    )? = null
    private var dismissCallBack: (SelectGameLineDialog.() -> Unit)? = null

    /** 点击续费后是否自动关闭弹窗 */
    private var confirmAutoDismiss = true

    /**
     * Writes the label at once when the view exists. Otherwise it keeps only the latest text in a
     * Runnable, which setContent runs after inflating. Returns this so calls can be chained before
     * show().
     */
    fun setSelectLineText(msg: String): SelectGameLineDialog {
        if (!this::tv_select_line.isInitialized) {
            setSelectLineTextRunnable = Runnable { tv_select_line.text = msg }
        } else {
            tv_select_line.text = msg
        }
        return this
    }

    /**
     * Uses the same write-or-queue pattern as setSelectLineText, for the renew label.
     */
    fun setRenewText(msg: String): SelectGameLineDialog {
        if (!this::tv_renew.isInitialized) {
            setRenewTextRunnable = Runnable { tv_renew.text = msg }
        } else {
            tv_renew.text = msg
        }
        return this
    }

    /**
     * Uses the same write-or-queue pattern, for the exclusive line label; initGameLines may
     * overwrite this text when the user is exclusive.
     */
    fun setExclusiveLineText(msg: String): SelectGameLineDialog {
        if (!this::tv_exclusive_line.isInitialized) {
            setExclusiveLineTextRunnable = Runnable { tv_exclusive_line.text = msg }
        } else {
            tv_exclusive_line.text = msg
        }
        return this
    }

    fun setOnSelect(callBack: (SelectGameLineDialog.(selectLineType: Int) -> Unit)): SelectGameLineDialog {
        selectCallBack = callBack
        return this
    }

    fun setOnDismiss(callBack: (SelectGameLineDialog.() -> Unit)): SelectGameLineDialog {
        dismissCallBack = callBack
        return this
    }

    fun setConfirmAutoDismiss(confirmAutoDismiss: Boolean): SelectGameLineDialog {
        this.confirmAutoDismiss = confirmAutoDismiss
        return this
    }

    /**
     * These hold pending label writes. Each keeps only the last value set before setContent, which
     * runs it; none is cleared afterwards.
     */
    private var setRenewTextRunnable: Runnable? = null

    private var setExclusiveLineTextRunnable: Runnable? = null

    private var setSelectLineTextRunnable: Runnable? = null

    constructor (fm: FragmentManager, gameInfo: GameInfo) : this() {
        mFragmentManager = fm
        this.mGameInfo = gameInfo
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base handling on every dismissal, including the ones made by the
        // selection methods.
        dismissCallBack?.invoke(this)
    }

    /**
     * Needs the two-argument constructor, because mGameInfo and mFragmentManager are lateinit and
     * reading them otherwise throws UninitializedPropertyAccessException. After showing the
     * dialog, it reports a dialog-show event.
     */
    fun show() {
        LogUtil.d(TAG, "show, pkg=${mGameInfo.packageName}")
        show(mFragmentManager, "")

        // 统计：弹窗
        val map: HashMap<String, String> = HashMap()
        map["dialog_type"] = "弹窗"
        map["dialog_name"] = "加速页_节点区域选择弹窗"
        BiAction.reportDialogShow(map)
    }

    override fun setContent(layout: FrameLayout?) {
        // mVipManager must be set before initGameLines, which reads it for the exclusive and
        // high-speed checks.
        mVipManager = VipManager.getInstance(mContext)
        val rootView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_select_game_line, null)
        progress_bar = rootView.findViewById(R.id.progress_bar)
        tv_select_line = rootView.findViewById(R.id.tv_select_line)
        tv_renew = rootView.findViewById(R.id.tv_renew)
        tv_exclusive_line = rootView.findViewById(R.id.tv_exclusive_line)
        tv_normal_line = rootView.findViewById(R.id.tv_normal_line)
        gv_high_speed = rootView.findViewById(R.id.gv_high_speed)

        // Replays labels set before the views existed. This has to follow the findViewById calls,
        // since each Runnable dereferences its lateinit view.
        setSelectLineTextRunnable?.run()
        setRenewTextRunnable?.run()
        setExclusiveLineTextRunnable?.run()

        tv_renew.setOnClickListener(this)
        tv_exclusive_line.setOnClickListener(this)
        tv_normal_line.setOnClickListener(this)

        layout?.addView(rootView)

        // Runs last because it configures the views found above and may dismiss the dialog.
        initGameLines()
    }

    private fun initGameLines() {
        // The system recreates the dialog without its game and callbacks, so that one closes.
        if (!this::mGameInfo.isInitialized) {
            dismiss()
            return
        }
        val showAreas = mGameInfo.showAreas
        // Missing area data, a non-VIP user or a canSpeed other than 1 closes the dialog. It then
        // resets the stored grade to 0 and reports CALLBACK_TYPE_ERROR.
        if (showAreas == null || !VipManager.getInstance(mContext).isVip() || mGameInfo.canSpeed != 1) {
            LogUtil.d(
                TAG,
                "initGameLines error, pkg=${mGameInfo.packageName}"
            )
            dismiss()
            selectNoneWithError()
            return
        }

        if (mVipManager.isExclusive()) {
            tv_exclusive_line.visibility = View.VISIBLE
            val exclusiveProxies = showAreas.exclusiveProxy
            // The label shows the first exclusive proxy's name when the list has one, and the
            // generic exclusive label otherwise.
            tv_exclusive_line.text = if (exclusiveProxies.isNullOrEmpty()) {
                getString(R.string.exclusive_line)
            } else {
                (getString(R.string.is_exclusive_line) + exclusiveProxies[0]?.name.orEmpty())
            }
            // Exclusive users see either the high-speed grid or the normal line next to the
            // exclusive option, depending on high-speed status.
            if (mVipManager.isHighSpeed()) {
                tv_normal_line.visibility = View.GONE
                gv_high_speed.visibility = View.VISIBLE
            } else {
                tv_normal_line.visibility = View.VISIBLE
                gv_high_speed.visibility = View.GONE
            }
        } else {
            if (mVipManager.isHighSpeed()) {
                // 增速线路在末端，判空，如果没有数据展示异常
                tv_exclusive_line.visibility = View.GONE
                tv_normal_line.visibility = View.GONE

                val areaBeanLine = showAreas.vip
                // High-speed users without exclusive access have only the grid. An empty vip list
                // therefore leaves nothing to choose and is handled as an error.
                if (areaBeanLine.isNullOrEmpty()) {
                    LogUtil.d(
                        TAG,
                        "showAreas.vip null or empty error, pkg=${mGameInfo.packageName}"
                    )
                    dismiss()
                    selectNoneWithError()
                    return
                }
            }
        }
        // The grid is filled even when hidden. The click listener indexes showAreas.vip, which is
        // the same list the adapter got when it is non-null. When vip is null, the adapter gets an
        // empty list, every lookup yields null, and selectHighSpeedLine treats that as an error.
        mHighSpeedAdapter = SelectGameLineAdapter(requireContext())
        val areaBeanList = getLastSelectedLine(mGameInfo.packageName, showAreas.vip)
        mHighSpeedAdapter.setData(areaBeanList)
        gv_high_speed.adapter = mHighSpeedAdapter
        gv_high_speed.setOnItemClickListener { parent, view, position, id ->
            selectHighSpeedLine(showAreas.vip?.get(position))
        }
    }

    /**
     * 获取上次选择的区域
     */
    private fun getLastSelectedLine(
        pkg: String,
        areaBeanList: MutableList<ShowAreaBean?>?
    ): MutableList<ShowAreaBean?> {
        // Returns the given list itself with its isChecked flags rewritten in place, so grid
        // positions still match showAreas.vip.
        val list = areaBeanList ?: mutableListOf()
        // 获取上一次选择的数据
        val sp = SpUtils.getInstance(mContext, "sp_vip_related").sp
        val lastGradeStr = SpUtils.getStringSPValueWithAesDecript(
            sp,
            "SP_KEY_VIP_SELECTED_LINE_GRADE_" + pkg,
            0.toString()
        )
        // Stored grades are 1 normal, 2 high speed and 3 exclusive, matching what the select
        // methods save. 0 is the default and the value written on error.
        var lastSelectedGrade = lastGradeStr.toInt()

        // Because && binds tighter than ||, a stored grade falls back to 0 when it is 3 without
        // exclusive access, 2 without high speed, or 1 for a high-speed user. For example, grade 2
        // after high speed lapses becomes 0.
        val vipManager = VipManager.getInstance(mContext)
        // 重新处理一遍，默认使用最小权限的
        if (lastSelectedGrade == 3 &&
            !vipManager.isExclusive() || lastSelectedGrade == 2 &&
            !vipManager.isHighSpeed() || lastSelectedGrade == 1 &&
            vipManager.isHighSpeed()
        ) {
            lastSelectedGrade = 0
        }

        // Clears earlier checks so that at most one grid item ends up checked.
        list.forEach { it?.isChecked = false }
        // Grade 3, or the default grade for an exclusive user without high speed, outlines the
        // exclusive label, and grade 1 outlines the normal label. Any other case checks the grid
        // item whose region matches the stored region, or the first item if nothing was stored or
        // nothing matches.
        if (lastSelectedGrade == 3 ||
            (lastSelectedGrade == 0 && mVipManager.isExclusive() && !mVipManager.isHighSpeed())
        ) {
            tv_exclusive_line.setBackgroundResource(R.drawable.goods_blue_stroke_bg)
        } else if (lastSelectedGrade == 1) {
            tv_normal_line.setBackgroundResource(R.drawable.goods_blue_stroke_bg)
        } else {
            val lastSelectedRegion = SpUtils.getStringSPValueWithAesDecript(
                sp, "SP_KEY_VIP_SELECTED_HIGH_SPEED_LINE_" + pkg, ""
            )
            var check = false
            if (!TextUtils.isEmpty(lastSelectedRegion)) {
                val areaBean = list.firstOrNull { it?.region == lastSelectedRegion }
                areaBean?.let { areaBean.isChecked = true;  check = true }
            }
            if (!check && list.isNotEmpty()) {
                list[0]?.isChecked = true
            }
        }
        return list
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_renew -> {
                if (confirmAutoDismiss) {
                    dismiss()
                }
                // The host is told to renew whether or not the dialog was closed.
                selectCallBack?.invoke(this, CALLBACK_TYPE_RENEW)
            }

            R.id.tv_exclusive_line -> {
                selectExclusiveLine()
            }

            R.id.tv_normal_line -> {
                selectNormalLine()
            }

            else -> {}
        }
    }

    private fun selectNoneWithError() {
        // Resets the stored grade to 0, so the next opening falls back to the default selection.
        GameInfoUtil.saveGameSelectedLineGrade(mContext, mGameInfo.packageName, 0)
        selectCallBack?.invoke(this, CALLBACK_TYPE_ERROR)
    }

    /**
     * 是否有选中的区域-不相等选中，相等还是之前的
     * @param grade 当前的等级
     * @param highSpeedLine 高级用户特有
     */
    private fun isSelectedNewRegion(grade: Int, highSpeedLine: ShowAreaBean?): Boolean {
        // Compares against the stored grade and, for grade 2, the stored high-speed region, so
        // callers run it before saving the new choice. Example: with grade 2 and region A stored,
        // picking region B returns true, picking A again returns false, and picking grade 3
        // returns true.
        val sp = SpUtils.getInstance(mContext, "sp_vip_related").sp
        val lastSelectedGrade = SpUtils.getStringSPValueWithAesDecript(
            sp, "SP_KEY_VIP_SELECTED_LINE_GRADE_" + mGameInfo.packageName,
            0.toString()
        ).toInt()
        if (lastSelectedGrade != grade) {
            return true
        }
        if (grade == 2 && highSpeedLine != null) {
            val lastSelectedRegion = SpUtils.getStringSPValueWithAesDecript(
                sp,
                "SP_KEY_VIP_SELECTED_HIGH_SPEED_LINE_" + mGameInfo.packageName, ""
            )
            return highSpeedLine.region != lastSelectedRegion
        }
        return false
    }

    /**
     * 选择增速线路
     *
     */
    private fun selectHighSpeedLine(highSpeedLine: ShowAreaBean?) {
        if (highSpeedLine == null) {
            LogUtil.d(
                TAG,
                "selectHighSpeedLine highSpeedLine=null error, pkg=${mGameInfo.packageName}"
            )
            dismiss()
            selectNoneWithError()
            return
        }
        // Computed before the saves below, so the comparison still sees the previous choice.
        val selectedNewRegion = isSelectedNewRegion(2, highSpeedLine)

        GameInfoUtil.saveGameSelectedLineGrade(
            mContext, mGameInfo.packageName, 2
        )
        val sp = SpUtils.getInstance(mContext, "sp_vip_related").sp
        SpUtils.setStringSPValueWithAesEncripty(
            sp,
            "SP_KEY_VIP_SELECTED_HIGH_SPEED_LINE_" + mGameInfo.packageName,
            highSpeedLine.region
        )
        dismiss()
        // 统计
        reportBiClickEvent("${dialogName}_${highSpeedLine.name}", "打开")

        // Reports CHANGED when the grade or region differs from the stored choice, and SELECTED
        // when the same line was picked again.
        if (selectedNewRegion) {
            selectCallBack?.invoke(this, CALLBACK_TYPE_CHANGED)
        } else {
            selectCallBack?.invoke(this, CALLBACK_TYPE_SELECTED)
        }
    }

    /**
     * 选择专属线路
     */
    private fun selectExclusiveLine() {
        val selectedNewRegion = isSelectedNewRegion(3, null)

        GameInfoUtil.saveGameSelectedLineGrade(
            mContext, mGameInfo.packageName, 3
        )
        dismiss()
        // 统计
        val exclusiveProxies = mGameInfo.showAreas.exclusiveProxy
        // The report name uses the first exclusive proxy's name. It falls back to the fixed label
        // when the list is empty or that name is null.
        val lineName = if (exclusiveProxies.isNullOrEmpty()) {
            "专属线路"
        } else {
            exclusiveProxies[0]?.name ?: "专属线路"
        }
        reportBiClickEvent("${dialogName}_${lineName}", "打开")

        if (selectedNewRegion) {
            selectCallBack?.invoke(this, CALLBACK_TYPE_CHANGED)
        } else {
            selectCallBack?.invoke(this, CALLBACK_TYPE_SELECTED)
        }
    }

    /**
     * 选择普通线路
     */
    private fun selectNormalLine() {
        val selectedNewRegion = isSelectedNewRegion(1, null)

        GameInfoUtil.saveGameSelectedLineGrade(
            mContext, mGameInfo.packageName, 1
        )
        dismiss()

        // 统计
        reportBiClickEvent("${dialogName}_普通线路", "打开")

        if (selectedNewRegion) {
            selectCallBack?.invoke(this, CALLBACK_TYPE_CHANGED)
        } else {
            selectCallBack?.invoke(this, CALLBACK_TYPE_SELECTED)
        }
    }

    private fun reportBiClickEvent(buttonName: String, buttonFunction: String) {
        // Every click report carries the game package, the dialog name, the page type, and the
        // given button name and function.
        val map = HashMap<String, String>()
        map["game_packagename"] = mGameInfo.packageName
        map["dialog_name"] = dialogName
        map["page_type"] = "弹窗页"
        map["button_name"] = buttonName // 按钮名称
        map["button_function"] = buttonFunction
        BiAction.reportClickEvent(map)
    }

}
