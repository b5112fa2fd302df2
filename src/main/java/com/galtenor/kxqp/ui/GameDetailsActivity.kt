/*
 * Shows the details page for one game package and keeps its download button in step with download
 * and install events for that package. onCreate inflates the layout, sets up the two horizontal
 * lists, reads the package from the launching intent, asks the presenter to load data, fetches
 * operation flags and reports a page-open event. The presenter answers through showDetails, which
 * stores the details, takes the cached GameInfo for the package, fills each section and swaps the
 * loading view for the content. detailsInfo and gameInfo are lateinit and stay unset until
 * showDetails or a matching event runs, so the readers outside showDetails check isInitialized
 * first.
 */
package com.galtenor.kxqp.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.boot.SiYuHelper
import app.download5.DownloadTipsService
import app.download5.GameInfoCache
import app.push.StoragePermissionActivity
import app.spacing.LeftSpacing
import app.stats3.BiReporter

import com.bumptech.glide.Glide
import com.mibelor.na.R
import com.galtenor.kxqp.ui.adapter.GameDetailsAdapter
import com.galtenor.kxqp.ui.data.model.GameDetailsInfo
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.data.model.GameOperation
import com.galtenor.kxqp.ui.presenter.GameDetailsPresenter
import com.galtenor.kxqp.ui.widget.DownloadProgressButton
import com.galtenor.kxqp.ui.widget.GameInfoProgressView
import com.galtenor.kxqp.ui.widget.video.NiceVideoPlayer
import com.galtenor.kxqp.util.ToastUtil
import com.google.android.material.tabs.TabLayout

import video.VideoController
import video.VideoPlayerManager

import org.json.JSONObject

import wx.assistant.AssistantHelp
import wx.assistant.SiYuEntryManager

/**
 * 游戏详情页
 */
class GameDetailsActivity : StoragePermissionActivity(), GameDetailsPresenter.GameDetailsView, View.OnClickListener, DownloadTipsService.DownloadActionListener{

    /**
     * Every view below is looked up lazily on first access and then cached, so none of them may be
     * touched before setContentView in onCreate has run.
     */
    private val contentView by lazy { findViewById<View>(com.qq.e.R.id.content) }
    private val loadingView by lazy { findViewById<View>(R.id.loading) }
    private val backView by lazy { findViewById<View>(R.id.iv_back) }
    private val toolbar by lazy { findViewById<View>(R.id.ll_action_root) }
    private val titleGameName by lazy { findViewById<TextView>(R.id.tv_name) }
    private val titleDownload by lazy { findViewById<DownloadProgressButton>(R.id.title_download) }
    private val nestedView by lazy { findViewById<NestedScrollView>(R.id.nested) }
    private val videoPlayGroup by lazy { findViewById<View>(R.id.fe_group) }
    private val videoPlaceholder by lazy { findViewById<View>(R.id.iv_game) }
    private val videoPlayer by lazy { findViewById<NiceVideoPlayer>(R.id.videoPlayer) }
    private val gameIcon by lazy { findViewById<ImageView>(R.id.game_icon) }
    private val gameName by lazy { findViewById<TextView>(R.id.game_name) }
    private val gamePublisher by lazy { findViewById<TextView>(R.id.game_publisher) }
    private val btnShare by lazy { findViewById<TextView>(R.id.btn_share) }
    private val gpRating by lazy { findViewById<TextView>(R.id.gp_rating_content) }
    private val downloadBtn by lazy { findViewById<GameInfoProgressView>(R.id.btn_download) }
    private val tabLayout by lazy { findViewById<TabLayout>(R.id.tabs) }
    private val gameTagsListView by lazy { findViewById<RecyclerView>(R.id.game_tag) }
    private val gameImgListView by lazy { findViewById<RecyclerView>(R.id.game_img) }
    private val interactLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_interact) }
    private val btnWechatAssistant by lazy { findViewById<TextView>(R.id.tv_wechat_assistant) }
    private val btnWechatGroup by lazy { findViewById<TextView>(R.id.tv_wechat_group) }
    private val btnGameCdk by lazy { findViewById<TextView>(R.id.tv_game_cdk) }
    private val gameDesc by lazy { findViewById<TextView>(R.id.game_desc) }
    private val btnCollapse by lazy { findViewById<TextView>(R.id.btn_collapse) }
    private val hrView by lazy { findViewById<View>(R.id.hr2) }
    private val compatibleTitle by lazy { findViewById<TextView>(R.id.compatible) }
    private val compatible by lazy { findViewById<TextView>(R.id.compatible_content) }
    private val downloadCountTitle by lazy { findViewById<TextView>(R.id.download_count_title) }
    private val downloadCount by lazy { findViewById<TextView>(R.id.download_count_content) }
    private val currentVersionTitle by lazy { findViewById<TextView>(R.id.current_version_title) }
    private val currentVersion by lazy { findViewById<TextView>(R.id.current_version_content) }
    private val apkSizeTitle by lazy { findViewById<TextView>(R.id.apk_size) }
    private val apkSize by lazy { findViewById<TextView>(R.id.apk_size_content) }
    private val publisherTitle by lazy { findViewById<TextView>(R.id.publisher_title) }
    private val publisher by lazy { findViewById<TextView>(R.id.publisher_content) }
    private val developTitle by lazy { findViewById<TextView>(R.id.develop_title) }
    private val developer by lazy { findViewById<TextView>(R.id.develop_content) }
    private val detailsInfoTitle by lazy { findViewById<TextView>(R.id.details_info_title) }

    /* ********************************** 游戏信息 ********************************** */
    /** 详情信息 */
    private lateinit var detailsInfo: GameDetailsInfo
    /** 游戏信息 */
    private lateinit var gameInfo: GameInfo
    /** 游戏包名 */
    var targetPkg = ""
    /** 是否深度链接 */
    var fromDeepLink = false

    /**
     * Built while the activity object is constructed, with this activity as its view; the
     * presenter reaches the page through the activity, context and getPackageName2 members below.
     */
    private val presenter = createPresenter()
    override val activity: Activity
        get() = this

    override val context: Context
        get() = this

    /**
     * Hands the presenter the package being shown; it is empty until parseIntent has filled
     * targetPkg.
     */
    override fun getPackageName2(): String = targetPkg

    /* ********************************** 适配器 ********************************** */
    private val tagAdapter = GameDetailsAdapter(GameDetailsAdapter.TYPE_TAG)
    /**
     * Both adapters live as long as the page and are attached to their lists once, on the first
     * showDetails; later calls only feed them new details.
     */
    private val imgAdapter = GameDetailsAdapter(GameDetailsAdapter.TYPE_IMG)

    /** 打开游戏详情页的时间，用于统计停留时长 */
    private var openTimeMillis = System.currentTimeMillis()

    /**
     * Intent keys shared with the launching side; the JvmName getters let Java code read them as
     * static companionPkgKey() and companionBtnStatusKey().
     */
    companion object {
        @JvmStatic @get:JvmName("companionPkgKey")
        val pkgKey = "pkg"
        @JvmStatic @get:JvmName("companionBtnStatusKey")
        val btnStatusKey = "btn_status"
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // parseIntent must come first so targetPkg is filled before the presenter and
        // fetchGameOperation use it.
        parseIntent()
        presenter.initData()
        loadGameOperation()
        bindClickListeners()
    }

    /**
     * All seven views share this activity as their listener, and onClick tells them apart by view
     * id.
     */
    private fun bindClickListeners() {
        backView.setOnClickListener(this)
        btnShare.setOnClickListener(this)
        btnWechatAssistant.setOnClickListener(this)
        btnWechatGroup.setOnClickListener(this)
        btnGameCdk.setOnClickListener(this)
        btnCollapse.setOnClickListener(this)
        downloadBtn.setOnClickListener(this)
    }

    /**
     * 解析意图中的游戏包名
     */
    private fun parseIntent() {
        // A VIEW intent is treated as a deep link: the package comes from the URI query parameter
        // named by pkgKey, and the method returns early, so the empty-package toast and finish
        // below run only for other launches.
        if (Intent.ACTION_VIEW == intent?.action) {
            val data = intent.data
            if (data != null) {
                targetPkg = data.getQueryParameter(pkgKey) ?: ""
                fromDeepLink = true
            }
            return
        } else {
            // An extra wins over the URI query; for example, extra pkg=com.a with data ?pkg=com.b
            // gives com.a, and with neither present targetPkg stays empty.
            targetPkg = (intent?.getStringExtra(pkgKey) ?: intent?.data?.getQueryParameter(pkgKey)) ?: ""
        }
        // Without a package the page has nothing to load, so it shows a message and closes.
        if (targetPkg.isEmpty()) {
            ToastUtil.showToast(applicationContext, resources.getString(R.string.game_details_no_pkg))
            finish()
        }
    }

    private fun createPresenter():GameDetailsPresenter{
        return GameDetailsPresenter(this)
    }

    /**
     * 按钮点击事件埋点
     */
    private fun trackButtonClick(buttonName: String, buttonFunction: String) {
        // Each click event carries the fixed page type plus the button name and the function it
        // triggers.
        val gsData = HashMap<String, String>()
        gsData["page_type"] = "主页"
        gsData["button_name"] = buttonName
        gsData["button_function"] = buttonFunction
        BiReporter.reportClickEvent(gsData)
    }

    /**
     * 页面停留时长统计
     */
    private fun trackPageDuration(durationMills: Long) {
        val gsData = HashMap<String, String>()
        gsData["current_page"] = "游戏详情页"
        // The duration can be reported before any GameInfo arrived, in which case the package and
        // version keys are left out.
        if (this::gameInfo.isInitialized) {
            gsData["game_packagename"] = gameInfo.packageName
            // The version code is turned into its decimal text by string concatenation.
            gsData["game_version"] = "" + gameInfo.versionCode
        }
        gsData["pageview_duration"] = durationMills.toString()
        BiReporter.reportPageView(gsData)
    }

    fun setDetailsInfo(details: GameDetailsInfo) {
        this.detailsInfo = details
    }

    fun updateCompatibility(compatibility: String?) {
        // A blank value such as "  " counts as empty and hides the separator, the title and the
        // value together.
        if (compatibility == null || compatibility.trim().isEmpty()) {
            hrView.visibility = View.GONE
            compatible.visibility = View.GONE
            compatibleTitle.visibility = View.GONE
        } else {
            hrView.visibility = View.VISIBLE
            compatible.visibility = View.VISIBLE
            compatibleTitle.visibility = View.VISIBLE
            compatible.text = compatibility
        }
    }

    private fun bindDownloadView() {
        downloadBtn.bindClick(this,supportFragmentManager)
    }

    private fun refreshDownloadView() {
        // Events or lifecycle calls that come before showDetails find no GameInfo yet and leave
        // the button as it is.
        if (!this::gameInfo.isInitialized) {
            return
        }
        // Assigning the property is how the current download state reaches the button.
        downloadBtn.gameInfo = gameInfo
    }

    private fun loadGameOperation() {
        // The callback sets two entries: the group button needs both the operation flag and the
        // detail_addgroup switch, while the CDK button text follows hasGameCdk and its visibility
        // depends only on the detail_gamecdk switch.
        SiYuHelper.fetchGameOperation(this,targetPkg,object :(GameOperation)->Unit{
            override fun invoke(gameOperation: GameOperation) {
                //游戏群
                val isShowGameGroup = gameOperation.isShowGameGroup() && SiYuEntryManager.getOrCreate(context).isEntryOpened("detail_addgroup")
                btnWechatGroup.visibility = if(isShowGameGroup) View.VISIBLE else View.GONE
                //游戏cdk
                val hasGameCdk = gameOperation.hasGameCdk()
                btnGameCdk.text = if (hasGameCdk) getString(R.string.game_cdk_fetch) else getString(R.string.game_cdk_notice)
                val isShowGameCdk = SiYuEntryManager.getOrCreate(context).isEntryOpened("detail_gamecdk")
                btnGameCdk.visibility = if(isShowGameCdk) View.VISIBLE else View.GONE
            }

        })
    }

    /* ********************************** 回调 ********************************** */
    fun setGameInfo2(gameInfo2: GameInfo) {
        this.gameInfo = gameInfo2
    }

    private fun toggleDescription() {
        // Five lines counts as collapsed and anything else as expanded; a first tap from any other
        // line count, such as one set by the layout, therefore collapses to 5, and expanding sets
        // 500 lines.
        if (gameDesc.maxLines == 5) {
            gameDesc.maxLines = 500
            btnCollapse.text = resources.getString(R.string.collapse_true)
        } else {
            gameDesc.maxLines = 5
            btnCollapse.text = resources.getString(R.string.collapse_false)
        }
    }

    /**
     * Each event handler below ignores events for other packages; handlers that receive a GameInfo
     * replace the stored one before refreshing the button.
     */
    override fun onUpdateStarted(gameInfo: GameInfo) {
        if (!TextUtils.equals(targetPkg, gameInfo.packageName)) {
            return
        }
        setGameInfo2(gameInfo)
        refreshDownloadView()
    }


    override fun onDownloadCancelled(gameInfo: GameInfo) {
        if (!TextUtils.equals(targetPkg, gameInfo.packageName)) {
            return
        }
        setGameInfo2(gameInfo)
        refreshDownloadView()
    }

    override fun onExtraInfoReceived(gameInfo: GameInfo, jsonObject: JSONObject) {
        if (!TextUtils.equals(targetPkg, gameInfo.packageName)) {
            return
        }
        setGameInfo2(gameInfo)
        refreshDownloadView()
    }

    override fun onDownloadFinished(gameInfo: GameInfo) {
    }

    override fun onInstallStarted(gameInfo: GameInfo) {
        if (!TextUtils.equals(targetPkg, gameInfo.packageName)) {
            return
        }
        setGameInfo2(gameInfo)
        refreshDownloadView()
    }

    override fun onInstallFinished(gameInfo: GameInfo) {
        if (!TextUtils.equals(targetPkg, gameInfo.packageName)) {
            return
        }
        setGameInfo2(gameInfo)
        refreshDownloadView()
    }

    /**
     * Events that only carry a package name refresh with the stored GameInfo, so they change
     * nothing until one has been set.
     */
    override fun onDownloadPaused(pkg: String) {
        if (!TextUtils.equals(targetPkg, pkg)) {
            return
        }
        refreshDownloadView()
    }

    override fun onDownloadResumed(gameInfo: GameInfo) {
        if (!TextUtils.equals(targetPkg, gameInfo.packageName)) {
            return
        }
        setGameInfo2(gameInfo)
        refreshDownloadView()
    }

    override fun onDownloadFailed(pkg: String) {
        if (!TextUtils.equals(targetPkg, pkg)) {
            return
        }
        refreshDownloadView()
    }

    override fun onPackageAdded(pkg: String) {
        if (!TextUtils.equals(targetPkg, pkg)) {
            return
        }
        refreshDownloadView()
    }

    override fun onPackageRemoved(pkg: String) {
        if (!TextUtils.equals(targetPkg, pkg)) {
            return
        }
        refreshDownloadView()
    }

    override fun onUninstallStarted(gameInfo: GameInfo) {
        if (!TextUtils.equals(targetPkg, gameInfo.packageName)) {
            return
        }
        setGameInfo2(gameInfo)
        refreshDownloadView()
    }

    override fun onBackPressed() {
        // Back first leaves fullscreen video and only closes the page when the player is not
        // fullscreen.
        if (videoPlayer.isFullScreen()) {
            videoPlayer.exitFullScreen()
            return
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // The group and CDK buttons need the details id, so taps before showDetails has run do
        // nothing and report nothing.
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.btn_share -> {
                ToastUtil.showToast(this, "分享")
            }
            R.id.tv_wechat_assistant -> {
                AssistantHelp.openWxCustomerService(this)
                trackButtonClick("游戏详情页_微信客服", "跳转小助手")
            }
            R.id.tv_wechat_group -> {
                if (this::detailsInfo.isInitialized) {
                    AssistantHelp.joinGroupFromDetail(this, targetPkg,detailsInfo.id)
                    trackButtonClick("游戏详情页_加入微信群", "跳转小程序")
                }
            }
            R.id.tv_game_cdk -> {
                if (this::detailsInfo.isInitialized) {
                    AssistantHelp.openGameGiftCdk(this, targetPkg,detailsInfo.id)
                    // The reported name includes the button's current text, which
                    // loadGameOperation set to either the fetch or the notice string.
                    trackButtonClick("游戏详情页_" + btnGameCdk.text, "跳转小程序")
                }
            }
            R.id.btn_collapse -> {
                toggleDescription()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must exist before initView and initData touch the lazy views.
        setContentView(R.layout.activity_game_details)
        initView()
        initData()
        bindClickListeners()
        // 埋点
        val gsData = HashMap<String, String>()
        gsData["current_page"] = "游戏详情页"
        // A value of 1 marks the page as allowing direct download; any other value, including a
        // missing extra that reads as 0 or a null intent, is reported as not allowed.
        val page_fun = intent?.getIntExtra(btnStatusKey,0)
        when (page_fun) {
            1 -> gsData["page_function_name"] = "允许直接下载"
            3 -> gsData["page_function_name"] = "不允许下载"
            else -> gsData["page_function_name"] = "不允许下载"
        }
        gsData["game_packagename"] = targetPkg
        BiReporter.reportPageOpen(gsData)
        BiReporter.reportEnterGamePage()
    }


    override fun onDestroy() {
        super.onDestroy()
        //释放播放器
        VideoPlayerManager.instance().release(videoPlayer)
        // The duration runs from the time initView recorded up to destruction.
        trackPageDuration(System.currentTimeMillis() - openTimeMillis)
    }

    override fun onPause() {
        super.onPause()
        // Video is paused when the page leaves the foreground and resumed in onResume.
        if (videoPlayer.isPlaying()) {
            VideoPlayerManager.instance().pause(videoPlayer)
        }
        if (this::gameInfo.isInitialized) {
            // The presenter call is made with the stored GameInfo each time the page pauses, and
            // onResume repeats startDownload with it.
            presenter.cancelDownload(gameInfo)
        }
    }

    override fun onResume() {
        super.onResume()
        // Resuming requires the player to be both paused and in background, so a video the user
        // paused in the foreground stays paused.
        if (videoPlayer.isPaused() && videoPlayer.isInBackground()) {
            VideoPlayerManager.instance().resume(videoPlayer)
        }
        // The page listens to its game's download events on every resume (startDownload adds it).
        if (this::gameInfo.isInitialized) {
            presenter.startDownload(gameInfo)
        }
        // Called even when the guard above fails; refreshDownloadView then returns at once.
        refreshDownloadView()
        BiReporter.setCurrentPage("游戏详情页")
        BiReporter.setExposeArea("游戏详情页")
    }

    private fun initView() {
        // Restarting the clock here makes the page duration count from view setup rather than
        // object construction.
        openTimeMillis = System.currentTimeMillis()
        // Nested scrolling is off so the horizontal lists do not take part in the page's
        // NestedScrollView scrolling.
        gameTagsListView.isNestedScrollingEnabled = false
        gameTagsListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        gameTagsListView.addItemDecoration(LeftSpacing(2f))

        gameImgListView.isNestedScrollingEnabled = false
        gameImgListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        gameImgListView.addItemDecoration(LeftSpacing(4f))
    }
    override fun showDetails(details: GameDetailsInfo) {
        // The presenter may answer after the page has closed; touching views then would be
        // pointless, so the call is dropped.
        if (isFinishing || isDestroyed) {
            return
        }
        // 1. 数据初始化
        setDetailsInfo(details)
        // The package name is required here, and the GameInfo comes from the shared cache for that
        // package rather than from the details object.
        setGameInfo2(GameInfoCache.getInfo(this, details.pkgname!!))
        // The presenter is handed the GameInfo right away, before the fields below are copied onto
        // it.
        presenter.startDownload(gameInfo)

        // 2. 交互区域（微信客服）
        btnWechatAssistant.visibility =
            if (SiYuEntryManager.getOrCreate(context).isEntryOpened("changjianwenti")) View.VISIBLE else View.GONE
        // 2.1 游戏状态action
        gameInfo.buttonStatus = details.buttonStatus
        // These copies, together with buttonStatus above, put the server's button state onto the
        // GameInfo before refreshDownloadView hands it to the button further down.
        gameInfo.buttonText = details.buttonText
        gameInfo.thirdLink = details.thirdLink
        // 3. 标题区域
        titleGameName.text = details.name
        // 标题被省略时去掉右侧内边距
        titleGameName.post {
            // Posting waits for the next layout pass so the text layout exists; if the last line
            // reports ellipsized characters, the right padding is set to 0 to leave more room for
            // the name.
            val layout = titleGameName.layout
            if ((layout?.getEllipsisCount(layout.lineCount - 1) ?: 0) > 0) {
                titleGameName.setPadding(titleGameName.paddingLeft, titleGameName.paddingTop, 0, titleGameName.paddingBottom)
            }
        }

        // 4. 信息区域
        // 4.1 游戏图标
        Glide.with(this).load(details.icon).placeholder(R.drawable.icon).into(gameIcon)
        // 4.2 游戏名称
        gameName.text = details.name
        // 4.3 游戏发行商
        if (!details.publisher.isNullOrEmpty()) {
            gamePublisher.visibility = View.VISIBLE
            gamePublisher.text =
                String.format(resources.getString(R.string.game_publisher), details.publisher)
        } else {
            gamePublisher.visibility = View.GONE
        }
        // 4.4 gp 评级
        if (!details.star.isNullOrEmpty()) {
            // The star text is parsed to a float for the format string, for example "4.5" becomes
            // 4.5; without a rating the text keeps whatever it had.
            gpRating.text =
                String.format(resources.getString(R.string.gp_rating_content), details.star!!.toFloat())
        }
        // The button receives its GameInfo first and then gets its click handling bound to this
        // activity and the support fragment manager.
        refreshDownloadView()
        bindDownloadView()

        // 5. 游戏介绍
        gameDesc.text = details.content

        // 6. 游戏标签
        if (gameTagsListView.adapter == null) {
            // The adapter is attached only when the list has none, so a second showDetails reuses
            // it instead of resetting the list.
            gameTagsListView.adapter = tagAdapter
        }
        tagAdapter.setGameDetails(details)

        // 7. 游戏截图
        if (gameImgListView.adapter == null) {
            gameImgListView.adapter = imgAdapter
        }
        imgAdapter.setGameDetails(details)

        // 8. 兼容信息
        // 8.1 兼容信息 compatibility
        updateCompatibility(details.compatibility)
        // 8.3 下载次数 downloadcount 不显示
        downloadCountTitle.visibility = View.GONE
        // The download count row is always hidden, so it never keeps the section title visible in
        // the check below.
        downloadCount.visibility = View.GONE
        // 8.4 当前版本 version
        if (!details.version.isNullOrEmpty()) {
            currentVersionTitle.visibility = View.VISIBLE
            currentVersion.visibility = View.VISIBLE
            currentVersion.text = details.version
        } else {
            currentVersion.visibility = View.GONE
            currentVersionTitle.visibility = View.GONE
        }
        // 8.5 Apk大小
        if (!details.apksize.isNullOrEmpty()) {
            apkSizeTitle.visibility = View.VISIBLE
            apkSize.visibility = View.VISIBLE
            apkSize.text = details.apksize
        } else {
            apkSize.visibility = View.GONE
            apkSizeTitle.visibility = View.GONE
        }
        // 8.6 游戏发行商 publisher
        if (!details.publisher.isNullOrEmpty()) {
            publisherTitle.visibility = View.VISIBLE
            publisher.visibility = View.VISIBLE
            publisher.text = details.publisher
        } else {
            publisher.visibility = View.GONE
            publisherTitle.visibility = View.GONE
        }
        // 8.7 开发者 developer
        if (!details.developer.isNullOrEmpty()) {
            developTitle.visibility = View.VISIBLE
            developer.visibility = View.VISIBLE
            developer.text = details.developer
        } else {
            developTitle.visibility = View.GONE
            developer.visibility = View.GONE
        }
        // 详情信息都不显示时隐藏标题
        if (downloadCountTitle.visibility != View.VISIBLE &&
            currentVersionTitle.visibility != View.VISIBLE &&
            apkSizeTitle.visibility != View.VISIBLE &&
            publisherTitle.visibility != View.VISIBLE &&
            developTitle.visibility != View.VISIBLE
        ) {
            // The section title is hidden only when every row under it is hidden.
            detailsInfoTitle.visibility = View.GONE
        } else {
            detailsInfoTitle.visibility = View.VISIBLE
        }

        // 9. 展示可见区域
        loadingView.visibility = View.GONE
        // Content replaces the loading view only once all sections are filled.
        contentView.visibility = View.VISIBLE

        // 10. 播放器
        if (!details.video.isNullOrEmpty()) {
            // A non-empty video URL swaps the placeholder image for the player and gives it a
            // fresh controller that holds the source.
            videoPlayGroup.visibility = View.VISIBLE
            videoPlaceholder.visibility = View.GONE
            videoPlayer.visibility = View.VISIBLE
            val controller = VideoController(this)
            videoPlayer.setController(controller)
            controller.setVideoSource(details.video)
        } else {
            videoPlayGroup.visibility = View.GONE
            // nestedView的top margin设为标题栏高度
            val actionBarHeight = toolbar.measuredHeight
            val params = nestedView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = actionBarHeight
            nestedView.layoutParams = params
        }
    }
}
