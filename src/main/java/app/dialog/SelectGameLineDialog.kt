/*
 * Shows a bottom dialog that lists a game's lines in two grids, a VIP (high-speed) grid and a
 * normal grid, and reports the user's choice through a callback with an integer result code.
 * onCreateContent binds the views and calls startLoading, which runs loadAreas on an IO thread.
 * loadAreas builds a ShowAreas and posts either showLoadError or onAreasLoaded back to the main
 * thread. onAreasLoaded restores the stored choice and fills both grids, and a tap goes through
 * selectArea, which saves the line id in encrypted preferences per package before invoking the
 * callback. The chosen line lives in the companion selectedArea, which every instance shares.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentManager
import com.mibelor.na.R
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.adapter.SelectGameLineAdapter
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.data.model.ReginsBean
import com.galtenor.kxqp.ui.data.model.ShowAreaBean
import com.galtenor.kxqp.ui.data.model.ShowAreas
import com.galtenor.kxqp.ui.vip.VipManager
import com.galtenor.kxqp.ui.widget.NoScrollGridView
import com.galtenor.kxqp.ui.widget.ProgressWheel
import log.Logger
import app.stats3.BiReporter
import app.util.GameInfoUtil
import app.util.ProxyConfigUtil
import vip.openVipPurchaseForGame
import java.util.HashMap

/**
 * 选择游戏线路弹窗
 */
class SelectGameLineDialog() : BottomDialogFragment(), View.OnClickListener {
    /**
     * Held on the companion, so it outlives the dialog and is shared by all instances. Only this
     * class writes it: restoreSelection sets it on each load and selectArea sets it on each tap.
     */
    companion object {
        var selectedArea : ShowAreaBean? = null
            private set
    }

    /**
     * Emptied by clearViewCache, which onDestroyView calls so nothing survives a destroyed view.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Assigned only by the secondary constructor. showWithTracking reads it, so a dialog built
     * with the no-arg constructor cannot be shown that way.
     */
    lateinit var mFragmentManager: FragmentManager
    private lateinit var failView: View
    private lateinit var contentView: View
    private lateinit var progressBar: ProgressWheel
    /**
     * 选择线路
     */
    private lateinit var selectLineText: TextView

    /**
     * 选择线路副标题
     */
    private lateinit var selectLineSubText: TextView

    /**
     * Its clicks reach onClick, which reports result code 3.
     */
    private lateinit var renewView: TextView

    /**
     * 线路相关
     */
    private lateinit var highSpeedTitle: TextView
    private lateinit var normalSpeedTitle: TextView
    private lateinit var highSpeedGrid: NoScrollGridView
    private lateinit var normalSpeedGrid: NoScrollGridView

    private lateinit var highSpeedAdapter: SelectGameLineAdapter
    private lateinit var normalSpeedAdapter: SelectGameLineAdapter
    /**
     * Result codes passed to the callback: 0 means the same line was chosen again, 1 means the
     * line changed, 2 means no line was available, and 3 means the renew view was tapped.
     */
    private var callBack: ((SelectGameLineDialog, Int) -> Unit)? = null
    private var dismissListener: ((SelectGameLineDialog) -> Unit)? = null
    /**
     * Set by the secondary constructor or restored from saved state in onCreateView. Loading,
     * selection and tracking all read it.
     */
    lateinit var gameInfo: GameInfo

    /**
     * 点击 tv_renew 时是否关闭弹窗
     */
    var dismissOnRenew = true


    private lateinit var vipManager: VipManager

    // 如果设置文本时视图尚未加载，暂存任务
    private var pendingSetText: Runnable? = null
    private var pendingTask2: Runnable? = null
    private var pendingTask3: Runnable? = null


    /**
     * When the system recreates the fragment it uses the no-arg constructor, so gameInfo is saved
     * in onSaveInstanceState and read back in onCreateView.
     */
    constructor(fm: FragmentManager, gameInfo: GameInfo) : this() {
        this.mFragmentManager = fm
        this.gameInfo = gameInfo
    }

    /**
     * The views must be bound before the pending runnables run, because showSelectLineText writes
     * to selectLineText and selectLineSubText.
     */
    override fun onCreateContent(flContent: FrameLayout?) {

        vipManager = VipManager.getInstance(activity)

        val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_select_game_line, null)
        failView = rootView.findViewById(R.id.get_line_fail)
        contentView = rootView.findViewById(R.id.content_parent)
        progressBar = rootView.findViewById(R.id.progress_bar)
        selectLineText = rootView.findViewById(R.id.tv_select_line)
        selectLineSubText = rootView.findViewById(R.id.tv_select_line2)
        renewView = rootView.findViewById(R.id.tv_renew)
        highSpeedTitle = rootView.findViewById(R.id.tv_high_speed)
        normalSpeedTitle = rootView.findViewById(R.id.tv_normal_speed)
        highSpeedGrid = rootView.findViewById(R.id.gv_high_speed)
        normalSpeedGrid = rootView.findViewById(R.id.gv_normal_speed)

        // 执行外部延迟的设置
        pendingSetText?.run()
        pendingTask2?.run()
        pendingTask3?.run()

        renewView.setOnClickListener(this)

        // Tapping the failure view retries the whole load.
        failView.setOnClickListener {
            startLoading()
        }

        flContent?.addView(rootView)
        startLoading()
    }

    fun clearViewCache() {
        viewCache.clear()
    }


    /**
     * Looks for the stored id first in the VIP list and then in the normal list, and otherwise
     * falls back to the first line. For example, with stored id "x" on a VIP account, a VIP bean
     * whose getId(1) is "x" wins. For a non-VIP account the VIP list is skipped and the normal
     * list is searched with getId(0). If neither matches, the result is vip[0] for a VIP account
     * with VIP lines, else normal[0], else null.
     */
    private fun restoreSelection(pkg: String, showAreas: ShowAreas) {
        val highSpeedLines = showAreas.vip ?: mutableListOf<ShowAreaBean>()
        val SHARED_PREFS_NAME_VIP = "sp_vip_related"
        val sharedPreferencesVip = SpUtils.getInstance(activity, SHARED_PREFS_NAME_VIP)
        val isVipAccount = VipManager.getInstance(activity).isVip()

        // The key is per package, so each game remembers its own line. An empty result skips
        // straight to the fallback.
        val lastSelectedHighSpeedRegion = SpUtils.getStringSPValueWithAesDecript(
            sharedPreferencesVip.sp,
            "SP_KEY_VIP_SELECTED_HIGH_SPEED_LINE_$pkg",
            ""
        )
        var isFindSelectedRegion = false

        if (!TextUtils.isEmpty(lastSelectedHighSpeedRegion)) {
            if (isVipAccount) {
                // getId(1) for VIP and getId(0) for normal match the areaTypeVip values that
                // selectArea uses when it writes this same key.
                val bean = highSpeedLines.firstOrNull { it.getId(1) == lastSelectedHighSpeedRegion }
                if (bean != null) {
                    // 找到了，更新选择的线路
                    selectedArea = bean
                    isFindSelectedRegion = true
                }
            }
            val normalSpeedLines = showAreas.normal
            if (!isFindSelectedRegion && normalSpeedLines != null && normalSpeedLines.isNotEmpty()) {
                val bean = normalSpeedLines.firstOrNull { it.getId(0) == lastSelectedHighSpeedRegion }
                if(bean != null){
                    selectedArea = bean
                    isFindSelectedRegion = true
                }
            }
        }

        if (!isFindSelectedRegion){
            // 优先选择高速
            selectedArea = if (isVipAccount && highSpeedLines != null && highSpeedLines.isNotEmpty()) {
                // 高速第一条
                highSpeedLines[0]
            } else {
                // 普通第一条
                val normalSpeedLines = showAreas.normal
                if (normalSpeedLines != null && normalSpeedLines.isNotEmpty()) {
                    normalSpeedLines[0]
                } else {
                    null
                }
            }
        }
    }

    /**
     * 开始加载线路
     */
    private fun startLoading() {
        // The failure view is not hidden here. It stays visible until onAreasLoaded hides it, or
        // remains visible after a second error.
        progressBar.visibility = View.VISIBLE
        // Fetching the config is kept off the main thread. Any view change is posted back through
        // ThreadPool.mainThread.
        ThreadPool.io { loadAreas() }
    }

    @WorkerThread
    private fun loadAreas() {
        val pkg = gameInfo.packageName
        val regionsBean: ReginsBean? = ProxyConfigUtil.getRegins(activity, pkg)
        // A null or empty config shows the failure view and builds no ShowAreas.
        if (regionsBean == null || !regionsBean.isNotEmpty()) {
            ThreadPool.mainThread { showLoadError() }
            return
        }

        // 1. 承载新的结构
        val showAreas = ShowAreas()

        // 2. 普通线路
        val commonShowAreas = mutableListOf<ShowAreaBean>()
        showAreas.normal = commonShowAreas
        // Each common entry is copied field by field (region, name, recommend) into a new
        // ShowAreaBean, keeping the original order so grid positions map to list indexes.
        regionsBean.common!!.forEach { reginsBean ->
            val showAreaBean = ShowAreaBean().apply {
                region = reginsBean.region
                name = reginsBean.name
                recommend = reginsBean.recommend
            }
            commonShowAreas.add(showAreaBean)
        }

        // 3. VIP 线路
        val vipShowAreas = mutableListOf<ShowAreaBean>()
        showAreas.vip = vipShowAreas

        regionsBean.vip!!.forEach { reginsBean ->
            val showAreaBean = ShowAreaBean().apply {
                region = reginsBean.region
                name = reginsBean.name
                recommend = reginsBean.recommend
            }
            vipShowAreas.add(showAreaBean)
        }
        // showAreas already references both lists. They are also passed on their own so that
        // onAreasLoaded can test for emptiness directly.
        ThreadPool.mainThread { onAreasLoaded(showAreas, vipShowAreas, commonShowAreas) }
    }

    @MainThread
    private fun showLoadError() {
        // Hides progress and content so only the retry view remains.
        Logger.d("SelectGameLineDialog", "initGameLines error, pkg=${gameInfo.packageName}")
        failView.visibility = View.VISIBLE
        progressBar.visibility = View.INVISIBLE
        contentView.visibility = View.INVISIBLE
    }

    @MainThread
    private fun onAreasLoaded(
        showAreas: ShowAreas,
        vipShowAreas: MutableList<ShowAreaBean>,
        commonShowAreas: MutableList<ShowAreaBean>
    ) {
        // The load may finish after the fragment has gone. In that case the views are left
        // untouched.
        if (isDetached || !isAdded) return
        failView.visibility = View.INVISIBLE
        progressBar.visibility = View.INVISIBLE
        contentView.visibility = View.VISIBLE
        // 当前正在使用的是哪个区域
        val pkg = gameInfo.packageName
        // Runs before the grids are filled, so selectedArea is updated first on every load.
        restoreSelection(pkg, showAreas)
        if (vipShowAreas.isNotEmpty()) {
            // gameInfo.showAreas is assigned only when there is at least one VIP line.
            gameInfo.showAreas = showAreas
            highSpeedAdapter = SelectGameLineAdapter(activity)
            highSpeedAdapter.setUseSelectedStyle(gameInfo.ipProtection)
            highSpeedGrid.adapter = highSpeedAdapter
            highSpeedAdapter.setItems(showAreas.vip)
            // The listener captures this load's showAreas, so a tapped position indexes the same
            // list the adapter was given.
            highSpeedGrid.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                onHighSpeedItemClick(showAreas, parent, view, position, id)
            }
            highSpeedGrid.visibility = View.VISIBLE
            highSpeedTitle.visibility = View.VISIBLE
        } else {
            highSpeedGrid.visibility = View.GONE
            highSpeedTitle.visibility = View.GONE
        }

        if (commonShowAreas.isNotEmpty()) {
            normalSpeedAdapter = SelectGameLineAdapter(activity)
            normalSpeedAdapter.setUseSelectedStyle(gameInfo.ipProtection)
            normalSpeedGrid.adapter = normalSpeedAdapter
            normalSpeedAdapter.setItems(showAreas.normal)
            normalSpeedGrid.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    onNormalItemClick(showAreas, parent, view, position, id)
                }
            normalSpeedGrid.visibility = View.VISIBLE
            normalSpeedTitle.visibility = View.VISIBLE
        } else {
            normalSpeedGrid.visibility = View.GONE
            normalSpeedTitle.visibility = View.GONE
        }
    }

    private fun onHighSpeedItemClick(showAreas: ShowAreas, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A non-VIP tap on a high-speed line opens the purchase flow and closes the dialog. It
        // selects nothing and invokes no callback.
        if (!VipManager.getInstance(activity).isVip()){
            //跳转会员
            openVipPurchaseForGame(activity, gameInfo.packageName)
            dismiss()
            return
        }
        selectArea(showAreas.vip?.get(position), 1)
    }

    private fun onNormalItemClick(showAreas:ShowAreas, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selectArea(showAreas.normal?.get(position), 0)
    }

    /**
     * @param areaTypeVip 1 高速，0 普通
     */
    private fun selectArea(area: ShowAreaBean?, areaTypeVip:Int) {
        // With no area, the line grade is reset to 0 and the callback gets code 2.
        if (area == null) {
            Logger.d("SelectGameLineDialog", "selectHighSpeedLine highSpeedLine=null error, pkg=${gameInfo.packageName}")
            dismiss()
            onNoLineSelected()
            return
        }
        selectedArea = area
        // This must run before the new id is written below. Otherwise it would read back the value
        // just saved.
        var isAreaChanged = isSelectionChanged(2, area)
        // Grade 2 is saved for any successful pick, while onNoLineSelected saves 0.
        GameInfoUtil.saveVipLineGrade(activity, gameInfo.packageName, 2)
        val SHARED_PREFS_NAME_VIP = "sp_vip_related"
        val sharedPreferencesVip = SpUtils.getInstance(activity, SHARED_PREFS_NAME_VIP)
        SpUtils.setStringSPValueWithAesEncripty(
            sharedPreferencesVip.sp,
            "SP_KEY_VIP_SELECTED_HIGH_SPEED_LINE_" + gameInfo.packageName,
            area.getId(areaTypeVip)
        )
        // The dialog is dismissed before the event is tracked and the callback runs, so the
        // callback receives a dialog that is already closing.
        dismiss()
        val buttonName = "加速页_节点区域选择弹窗_${area.name}"
        trackButtonClick(buttonName, "打开")
        if (isAreaChanged) {
            this.callBack?.invoke(this, 1)
        } else {
            this.callBack?.invoke(this, 0)
        }
    }

    /**
     * @return true 表示区域变化
     */
    private fun isSelectionChanged(areaType: Int, area: ShowAreaBean?): Boolean {
        // Reads the same per-package key that selectArea writes, with an empty default when
        // nothing has been stored.
        val lastId = SpUtils.getStringSPValueWithAesDecript(
            SpUtils.getInstance(activity, "sp_vip_related").sp,
            "SP_KEY_VIP_SELECTED_HIGH_SPEED_LINE_" + gameInfo.packageName,
            ""
        )
        // Returns true whenever the stored string differs from the area's region.
        return lastId != area?.region
    }


    private fun onNoLineSelected() {
        GameInfoUtil.saveVipLineGrade(activity, gameInfo.packageName, 0)
        this.callBack?.invoke(this, 2)
    }


    /**
     * Returns this so setup calls chain, for example SelectGameLineDialog(fm, info).setCallBack {
     * d, code -> }.setMessage(msg).showWithTracking().
     */
    fun setCallBack(listener: (SelectGameLineDialog, Int) -> Unit): SelectGameLineDialog {
        this.callBack = listener
        return this
    }

    fun setMessage(msg: String): SelectGameLineDialog {
        // Before the views exist, the text is deferred to onCreateContent. Only the latest such
        // message is kept.
        if (!this::selectLineText.isInitialized) {
            pendingSetText = Runnable {
                showSelectLineText(msg)
            }
        } else {
            showSelectLineText(msg)
        }
        return this
    }

    private fun showSelectLineText(msg: String) {
        selectLineText.text = msg
        // The subtitle stays hidden unless a message is set.
        selectLineSubText.visibility = View.VISIBLE
    }

    fun showWithTracking() {
        Logger.d("SelectGameLineDialog", "show, pkg=${gameInfo.packageName}")
        // Both mFragmentManager and gameInfo must be set first. The dialog is shown with an empty
        // tag, and then a dialog-show event is reported.
        this.show(mFragmentManager, "")
        val params2: HashMap<String, String> = HashMap()
        params2["dialog_type"] = "弹窗"
        params2["dialog_name"] = "加速页_节点区域选择弹窗"
        BiReporter.reportDialogShow(params2)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_renew) {
            // When dismissOnRenew is false, the dialog stays open but the callback still gets code
            // 3.
            if (dismissOnRenew){
                dismiss()
            }
            this.callBack?.invoke(this, 3)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 如果成员变量未初始化，尝试从savedInstanceState恢复
        if (!this::gameInfo.isInitialized && savedInstanceState != null) {
            // Saved state is used only when gameInfo is not already set, so a value from the
            // constructor takes precedence.
            savedInstanceState.getParcelable<GameInfo>("gameInfo")?.let {
                gameInfo = it
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view, so they are dropped here.
        clearViewCache()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener runs after the base dismissal for every dismiss path, including selectArea
        // and the renew click.
        dismissListener?.invoke(this)
    }

    /**
     * Reports a click event tagged with the game's package and this dialog's name. selectArea
     * calls it with the chosen line's name.
     */
    fun trackButtonClick(buttonName:String, buttonFunction:String){
        val params: HashMap<String, String> = HashMap()
        params["game_packagename"] = gameInfo.packageName
        params["dialog_name"] = "加速页_节点区域选择弹窗"
        params["page_type"] = "弹窗页"
        params["button_name"] = buttonName
        params["button_function"] = buttonFunction
        BiReporter.reportClickEvent(params)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (this::gameInfo.isInitialized) {
            // Stored under "gameInfo", the key that onCreateView reads when it restores.
            outState.putParcelable("gameInfo", gameInfo)
        }
    }

}
