/*
 * Turns a GameInfo into a home-screen game button and runs the matching action when the button is
 * clicked. refreshState picks the label, progress and visual state from the game's subscription,
 * install and download fields, and setting gameInfo calls it. The click handler that bindClick
 * installs follows the same branches to subscribe, download, pause, resume, install, update or
 * accelerate. It then logs and reports the click with btnFunction and exposeOrder. The companion's
 * accelerating flag and protectedPackages set are shared by every instance.
 */
package com.galtenor.kxqp.ui.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.push.StoragePermissionActivity
import com.mibelor.na.R
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.util.ToastUtil
import com.open.netacc.App
import app.util.AppInfoUtils
import app.util.AssistantGuideDialog
import app.util.GameInfoUtil
import wx.assistant.SiYuEntryManager
import app.download.DownloadModuleManager
import download2.DownloadUtil
import abtest.AbUtil
import abtest.PackageChecker
import proxy.AccelerationManager
import logging.Logger
import app.stats3.BiReporter
import app.download5.DownloadTipsService
import app.download5.GlobalDownloadSupport
import app.update.ApkInstaller
import app.update.GameUpdateChecker

/**
 * 首页不同区域的游戏按钮封装
 */
class GameInfoProgressView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ProgressView(context, attrs, defStyleAttr) {
    private val tag = "GameInfoProgressView"

    /**
     * A non-null value redraws the button at once; null leaves the last label and state on screen.
     */
    var gameInfo: GameInfo?=null
        set(value){
            field=value
            if(value==null) return
            refreshState()
        }

    /**
     * Created on the first click and reused after that. Its onGameChecked stops while storage
     * permission is being requested, and otherwise dismisses the download tip for the checked
     * data.
     */
    private var downloadCallback: GameUpdateChecker?=null
    /**
     * Taken from GlobalDownloadSupport on the first click and only rebound to the context on later
     * clicks. This means exposeBannerOrder is copied just once, when it is created.
     */
    private var downloadSupport:DownloadTipsService?=null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Shared by every instance. accelerating lets only one acceleration request run at a time, and
     * a package in protectedPackages is drawn as protected (state 4), just as if its ipProtection
     * were set.
     */
    companion object{
        var accelerating=false
        val protectedPackages= HashSet<String>()
    }

    /**
     * On each click the order is: stop if gameInfo is null, create the helpers, handle a game that
     * is already accelerating, then branch on subscription, then on not installed or downloading,
     * then on installed. The early returns for an accelerating game, a deleted file or a game that
     * can't be played skip the log and the tracking report.
     */
    fun setClickListener(view:View,activity:FragmentActivity,fr:FragmentManager){
        view.setOnClickListener {
            if(gameInfo==null) return@setOnClickListener
            if(downloadSupport==null){
                downloadSupport=GlobalDownloadSupport.getInstanceWithContext(context).bindContext(context)
                (downloadSupport as GlobalDownloadSupport).exposeBannerOrder = exposeOrder
            }else{
                downloadSupport!!.bindContext(context)
            }

            if(downloadCallback==null){
                downloadCallback=object :GameUpdateChecker(context, fr){
                    override fun onGameChecked(data: String) {
                        if (StoragePermissionActivity.checkAndRequestStorage(activity)) {
                            return
                        }
                        downloadSupport?.dismissTip(data)
                    }
                }
            }
            val gameInfo = gameInfo!!
            // A game that is already accelerating just goes through accelerateGame again, with no
            // tracking.
            if (AccelerationManager.getAcceleratingGames()
                    .containsKey(gameInfo.packageName)) {
                accelerateGame(gameInfo,activity)
                return@setOnClickListener
            }
            connectTimeView.cancelUpdate()
            btnFunction = ""
            // For subscription games this handler only sets the tracking label; it calls nothing.
            if (gameInfo.subscribe == 1) {
                btnFunction = if (gameInfo.subscribeState == 1) "取消预约" else "预约"
            } else if (!gameInfo.isInstalled() || gameInfo.duringDownload()) {
                // downState 0 starts a download by buttonStatus, 1 pauses, 2 resumes, 3 retries
                // after a failure, and 6 installs. Codes 8 and 5 only show a toast.
                when (gameInfo.downState) {
                    0 -> {
                        // buttonStatus 1 downloads through checkGame, 2 opens thirdLink in a
                        // browser, and 3 shows the assistant guide or a toast. Any other value
                        // shows the not-installed toast.
                        when (gameInfo.buttonStatus) {
                            1 -> {
                                //请直接点击以下下载按钮进行下载
                                downloadCallback?.checkGame(gameInfo.packageName)
                                btnFunction = "直接下载"
                            }
                            2 -> {
                                //打开下载页面进行下载
                                try {
                                    // With an empty thirdLink nothing opens, yet btnFunction still
                                    // records the browser download. A failure to start the
                                    // activity is only printed.
                                    if (gameInfo.thirdLink.isNotEmpty()) {
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.data = Uri.parse(gameInfo.thirdLink.toString())
                                        context.startActivity(intent)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                btnFunction = "跳转浏览器下载"
                            }
                            3 -> {
                                //打开小助手引导
                                btnFunction = if (SiYuEntryManager.getOrCreate(context)
                                        .isEntryOpened("chakanweianzhuang")
                                ) {
                                    // This needs the view's context to be a FragmentActivity; any
                                    // other context fails the cast.
                                    AssistantGuideDialog.showAssistantGuideDialog(true, context as FragmentActivity, gameInfo.packageName)
                                    "弹出未安装的小助手引导弹窗"
                                } else {
                                    ToastUtil.showToast(context, R.string.not_installed2)
                                    "提示未安装"
                                }
                            }
                            else -> {
                                ToastUtil.showToast(context, R.string.not_installed2)
                                btnFunction = "提示未安装"
                            }
                        }
                    }
                    1 -> {
                        //暂停下载
                        val downloads = App.getDownloadTasks(gameInfo.packageName)
                        // Every download task listed for the package is paused, not just one.
                        for (item in downloads) {
                            DownloadModuleManager.getInstance(context).pause(item)
                        }
                        btnFunction = "暂停下载"
                    }
                    2 -> {
                        //继续下载
                        downloadCallback?.checkGame(gameInfo.packageName)
                        btnFunction = "继续下载"
                    }
                    3 -> {
                        //下载失败
                        downloadSupport?.clearTip(gameInfo.packageName)
                        downloadCallback?.checkGame(gameInfo.packageName)
                        btnFunction = "重新下载"
                    }
                    // Codes 8 and 5 set no btnFunction, so tracking reports an empty function.
                    8 -> {
                        ToastUtil.showToast(context, R.string.checking_md5)
                    }
                    6 -> {
                        // If neither the APK nor an update can be installed, downState goes back
                        // to 0 and the button is redrawn. A file-deleted toast follows, and the
                        // handler returns without tracking.
                        if (gameInfo.canInstalled(context) || gameInfo.isUpdateCanInstalled(context)) {
                            val installer = ApkInstaller(gameInfo.packageName, GameInfoUtil.getBaseApkPath(context, gameInfo.packageName))
                            installer.install(context)
                            btnFunction = "安装"
                        } else {
                            gameInfo.downState = 0
                            refreshState()
                            ToastUtil.showToast(context, context.resources.getString(R.string.file_delete))
                            return@setOnClickListener
                        }
                    }
                    5 -> {
                        ToastUtil.showToast(context, R.string.checking_resource)
                    }
                }
            } else {
                // An installed game installs its update only when the download is complete, the
                // APK's versionCode equals updateVersionCode and the OBB update file exists.
                // Failing any one of these, checkGame downloads it again.
                if (gameInfo.needAndCanUpdate(context)) {
                    //需要更新，判断是否已下载完毕，已下载进行安装，不然下载
                    val path = GameInfoUtil.getBaseApkPath(context, gameInfo.packageName)
                    val checkDownloadComplete = DownloadUtil.isDownloadComplete(context, gameInfo)
                    val apkVersionInfo = if (checkDownloadComplete) AppInfoUtils.getAppInfoFromApk(context, path) else null
                    if (checkDownloadComplete && apkVersionInfo != null && apkVersionInfo.versionCode == gameInfo.updateVersionCode && gameInfo.obbUpdateFileExist(context)) {
                        val installer = ApkInstaller(gameInfo.packageName, GameInfoUtil.getBaseApkPath(context, gameInfo.packageName))
                        installer.install(context)
                        btnFunction = "安装"
                    } else {
                        downloadCallback?.checkGame(gameInfo.packageName)
                        btnFunction = "更新"
                    }
                } else {
                    if (gameInfo.canPlay(activity)) {
                        btnFunction = "打开"
                        accelerateGame(gameInfo,activity)
                    } else {
                        ToastUtil.showToast(activity, activity.resources.getString(R.string.can_not_acc))
                        gameInfo.downState = 0
                        refreshState()
                        return@setOnClickListener
                    }
                }
                // 受保护的游戏显示保护状态
                val state = if (gameInfo.ipProtection || protectedPackages.contains(gameInfo.packageName)) 4 else 0
                setState(state)
            }
            Logger.d(tag,
                    "setAction" + "/gameName:" + gameInfo.name + ",buttonStatus:" + gameInfo.buttonStatus + ",buttonText:" + gameInfo.buttonText)
            trackButtonEvent(gameInfo)
        }
    }

    /**
     * Wires the click handling to this view itself.
     */
    fun bindClick(activity:FragmentActivity,fr:FragmentManager){
            setClickListener(this,activity,fr)
    }

    /**
     * The shared flag blocks a second request until the confirmDownload callback clears it. It is
     * also cleared at once when no call was made or it returned null. In that case the error toast
     * shows, for example when no click has created downloadSupport yet.
     */
    fun accelerateGame(gameInfo:GameInfo,activity: FragmentActivity){
        if(accelerating) return
        // The A/B result is only written to the log here.
        val isAb = AbUtil.isAbEffectiveChecked("AY", 1,
                PackageChecker(gameInfo.packageName))
        accelerating=true
        Logger.d(tag,"accelerateGame: ${gameInfo} isAY=${isAb}")
        val a= downloadSupport?.confirmDownload(gameInfo.packageName,activity) { success: Boolean ->
            accelerating=false
            if (!success) {
                ToastUtil.showToast(context, context.resources.getString(R.string.acc_error))
            }
        }
        if(a==null){
            accelerating=false
            ToastUtil.showToast(context, context.resources.getString(R.string.acc_error))
        }
    }

    /**
     * The extra layout and button are shown or hidden together. A null listener keeps the button's
     * current one.
     */
    fun setButtonVisibility(visibility:Int,listener:OnClickListener?){
        extraLayout.visibility=visibility
        extraButton.visibility=visibility
        if(listener!=null) extraButton.setOnClickListener(listener)
    }
    // 点击上报用的曝光位置和按钮功能
    var exposeOrder = 1
    /**
     * Reset to "" on each click and set by the branch taken, so downState 8 and 5 report an empty
     * value.
     */
    var btnFunction = ""
    /**
     * Starts from the download label with state_tag 1. Only downState 1 and 2 keep that 1: for
     * example downState 1 shows the pause label with state 1.
     */
    fun refreshState() {
        val gameInfo =gameInfo?: return
        var state_tag = 1
        var showText: String
        // Each call first resets the enabled state, the visibility and the icon, because some
        // branches hide the view or show the icon.
        isEnabled = true
        visibility=View.VISIBLE
        stateIcon.visibility = View.GONE

        // An accelerating game gets state 2 and a live connection time, and returns before the
        // text and progress are set.
        if (AccelerationManager.getAcceleratingGames()
                .containsKey(gameInfo.packageName)) {
            setState(2)
            connectTimeView.setPackage(gameInfo.packageName)
            return
        }
        connectTimeView.cancelUpdate()
        showText = context.getString(R.string.state_download)
        if (gameInfo.subscribe == 1) {
            showText =if (gameInfo.subscribeState == 1) context.getString(R.string.already_subscribe) else context.getString(R.string.subscribe)
            state_tag = 0
        } else if (!gameInfo.isInstalled() || gameInfo.duringDownload()) {

            when (gameInfo.downState) {
                0 -> {
                    // A server-provided buttonText is shown as given. It gets state 3 only when it
                    // equals the dont_install string.
                    if (!gameInfo.buttonText.isNullOrEmpty()) {
                        state_tag = if (gameInfo.buttonText == context.getString(R.string.dont_install)) 3 else 0
                        showText = gameInfo.buttonText
                    } else {
                        // With no buttonText the whole view is hidden. buttonStatus 0 still sets
                        // the dont_install label with state 3.
                        visibility = View.GONE
                        if (gameInfo.buttonStatus == 0) {
                            showText = context.getString(R.string.dont_install)
                            state_tag = 3
                        } else {
                            showText = context.getString(R.string.state_download)
                            state_tag = 0
                        }
                    }
                }
                1 -> {
                    showText = context.getString(R.string.pause)
                }
                2 -> {
                    showText = context.getString(R.string.continu)
                }
                3 -> {
                    state_tag = 0
                    showText = context.getString(R.string.failed)
                }
                8 -> {
                    state_tag = 0
                    showText = context.getString(R.string.check_md5)
                }
                6 -> {
                    if (gameInfo.canInstalled(context) || gameInfo.isUpdateCanInstalled(context)) {
                        state_tag = 0
                        showText = context.getString(R.string.install)
                    }else{
                        // With downState now 0, the second call takes the downState 0 branch, so
                        // it recurses once at most.
                        gameInfo.downState = 0
                        refreshState()
                        return
                    }
                }
                5 -> {
                    state_tag = 0
                    showText = context.getString(R.string.check_resource)
                }
                else -> {
                    state_tag = 0
                }
            }
        } else {
            if (gameInfo.needAndCanUpdate(context)) {
                // When an update is pending, the label is install if the downloaded update can be
                // installed, and update otherwise.
                showText =if (gameInfo.isUpdateCanInstalled(context)) context.getString(R.string.install) else context.getString(R.string.update_tilte)
                state_tag = 0
            } else {
                // An up-to-date installed game shows the accelerate label with the lightning icon
                // and state 0. If it is protected, it gets the protection icon and state 4
                // instead.
                state_tag = if (!gameInfo.ipProtection && !protectedPackages.contains(gameInfo.packageName)) {
                    stateIcon.setImageResource(R.drawable.lighting)
                    0
                } else {
                    stateIcon.setImageResource(R.drawable.icon_protection_selected)
                    4
                }
                stateIcon.visibility = View.VISIBLE
                showText = context.getString(R.string.accelerate_title)
            }
        }
        // The text, progress and state are applied only after all the branches have run.
        setText(showText)
        setProgress(gameInfo.progress)
        setState(state_tag)
        Logger.d(tag,
                "showText:$showText" + "/gameName:" + gameInfo.name + ",buttonStatus:" + gameInfo.buttonStatus + ",buttonText:" + gameInfo.buttonText)

    }


    /**
     * button_name is whatever connectTimeView shows when the report runs, after the click's
     * action. is_gp is always "否".
     */
    fun trackButtonEvent(g_bean: GameInfo) {
        val extral = HashMap<String, String>()
        extral["game_packagename"] = g_bean.packageName
        extral["game_version"] = g_bean.versionCode.toString()
        extral["button_name"] = connectTimeView.text.toString()
        extral["button_function"] = btnFunction
        extral["expose_banner_order"] = exposeOrder.toString()
        extral["is_gp"] = "否"
        BiReporter.reportClickBlueButton(extral)
    }
}
