/*
 * Shows a game update screen for the package passed in the "gamePkg" extra, and drives that game's
 * download and install through GlobalDownloadSupport. onCreate fills the prompt size in the
 * background, starts the download, binds the buttons and registers the install-result receiver.
 * The DownloadTipsService callbacks then move the integer stage forward, swap which of four
 * layouts is visible and refresh a notification keyed by the package's hash code. Each way out
 * (cancel, denied permission, failure, no update needed) goes through launchGameAndFinish, which
 * opens the game and closes this screen. onDestroy hands the game back to the download support
 * with startUpdate and unregisters the receiver.
 */
package com.galtenor.kxqp.ui.activity

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.galtenor.kxqp.gs.util.FileSizeFormatter
import com.galtenor.kxqp.gs.util.NotificationBuilder
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.util.ToastUtil

import com.mibelor.na.R

import app.dialog.ConfirmDialog
import app.download5.DownloadTipsService
import app.download5.GameInfoCache
import app.download5.GlobalDownloadSupport
import download2.DownloadUtil as InstallHelper
import app.update.ApkInstaller
import log.Logger
import app.info.DeviceInfo
import app.permission.PermissionDialogHelper
import app.stats3.BiReporter
import com.galtenor.kxqp.util.ApkUpdateUtils as ApkUpdateUtil
import app.util.GameInfoUtil

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

private const val SNAME = "GameUpdateActivity"

class GameUpdateActivity : AppCompatActivity(), DownloadTipsService.DownloadActionListener,
    View.OnClickListener {

  /**
   * Set from the intent extra at the start of onCreate and read by almost every method, so nothing
   * may run before that assignment.
   */
  private lateinit var gamePkg: String

  /**
   * Written only by the download callbacks and startDownload; onResume finishes the screen at 10,
   * and updateDownloadProgressUi switches its text at 5 or higher.
   */
  private var stage = 0 // 1 下载中, 5 校验obb, 8 校验MD5, 10 下载完成

  /**
   * Only initialised in initDownloadSupport; onDestroy checks isInitialized because an empty
   * package finishes the screen before this is set.
   */
  private lateinit var downloadSupport: GlobalDownloadSupport
  /**
   * The builder and the manager below are created on first use by their getters and then reused
   * for every notification.
   */
  private var notificationBuilder: NotificationBuilder? = null
  private var notificationManager: NotificationManager? = null

  /**
   * Decoded once from the game's local icon path and cached for each notification's large icon.
   */
  private var iconBitmap: Bitmap? = null

  private val layoutBg: ViewGroup by lazy {
    findViewById<ViewGroup>(R.id.layout_bg)
  }

  private val layoutPrompt: ViewGroup by lazy {
    findViewById<ViewGroup>(R.id.layout_prompt)
  }
  private val layoutDownload: ViewGroup by lazy {
    findViewById<ViewGroup>(R.id.layout_download)
  }
  private val layoutInstall: ViewGroup by lazy {
    findViewById<ViewGroup>(R.id.layout_install)
  }
  private val layoutCheckFile: ViewGroup by lazy {
    findViewById<ViewGroup>(R.id.layout_check_file)
  }
  private val tvUpdatePrompt: TextView by lazy {
    findViewById<TextView>(R.id.tv_update_prompt)
  }
  private val cbIgnore: CheckBox by lazy {
    findViewById<CheckBox>(R.id.cb_ignore)
  }
  private val btnCancel: Button by lazy {
    findViewById<Button>(R.id.btn_cancel)
  }
  private val btnConfirm: Button by lazy {
    findViewById<Button>(R.id.btn_confirm)
  }
  private val tvDownloadPrompt: TextView by lazy {
    findViewById<TextView>(R.id.tv_download_prompt)
  }
  private val pbProgress: ProgressBar by lazy {
    findViewById<ProgressBar>(R.id.pb_progress)
  }
  private val tvPercent: TextView by lazy {
    findViewById<TextView>(R.id.tv_percent)
  }
  private val tvProgress: TextView by lazy {
    findViewById<TextView>(R.id.tv_progress)
  }
  private val tvCancelUpdate: TextView by lazy {
    findViewById<TextView>(R.id.cancel_update)
  }
  /**
   * Unsynchronised lazy is enough because it is read only from UI callbacks on the main thread.
   */
  private val tvRebootTip by lazy(LazyThreadSafetyMode.NONE) {
    findViewById<TextView>(R.id.tv_reboot_tip)
  }

  /**
   * Last progress refresh time per package name, used by onDownloadCancelled to drop refreshes
   * that arrive too close together.
   */
  private val lastNotifyTimes = HashMap<String, Long>()

  companion object {
    // Targets this activity by explicit component name; NEW_TASK is set because the caller's
    // context may not be an activity.
    fun launch(context: Context, gamePkg: String) {
      val intent = Intent()
      intent.component =
        ComponentName(
          context.packageName, "com.galtenor.kxqp.ui.activity.GameUpdateActivity"
        )
      intent.putExtra("gamePkg", gamePkg)
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      context.startActivity(intent)
    }
  }

  /**
   * Runs last in onCreate; only an intent with action ACTION_INSTALL_APK (built by
   * showInstallNotification for split APKs) does anything here.
   */
  fun checkInstallAction() {
    Logger.d(SNAME, "checkInstallAction, action: ${intent.action}")
    val gameInfo = GameInfoCache.getInfo(this, gamePkg)
    if(intent.action == "ACTION_INSTALL_APK") {
      val download = InstallHelper.isDownloadComplete(this, gameInfo)
      // If the download is not complete there is nothing to install, so the screen closes rather
      // than show a stale prompt.
      if (!download) {
        finish()
      } else {
        val path = GameInfoUtil.getBaseApkPath(this, gamePkg)
        val installer = ApkInstaller(gamePkg, path)
        installer.install(this)
      }
    }
  }

  /**
   * Called from the confirm button; with storage access already granted it goes straight to
   * startDownload, otherwise it asks first.
   */
  fun checkStoragePermissionAndUpdate() {
    val hasPermission = PermissionDialogHelper.hasStoragePermission(this)
    if (!hasPermission) {
      val PER_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
      )
      // Cancelling opens the game, while confirming asks for both storage permissions with request
      // code 16124, which onRequestPermissionsResult matches.
      ConfirmDialog(supportFragmentManager)
        .setDismissOnCancel(true)
        .setConfirmText(resources.getString(R.string.enabled))
        .setMessage(resources.getString(R.string.game_update_storage_permission))
        .setConfirmBackground(R.drawable.bg_cor10_radus8)
        .setOnCancelListener {
          launchGameAndFinish()
        }
        .setOnConfirmListener {
          try {
            ActivityCompat.requestPermissions(this@GameUpdateActivity, PER_STORAGE, 16124)
          } catch (e: Exception) {
            // A failed request is only logged; the dialog is still dismissed, and the screen stays
            // open with no result callback.
            Logger.e("startActivity Settings/ex:$e")
          }
          it.dismiss()
        }
        .showDialog()
    } else {
      startDownload()
    }
  }

  /**
   * Does not start a transfer itself (initDownloadSupport already did); it clears the pending tip
   * for the game, marks stage 1 and reports the progress dialog as shown.
   */
  fun startDownload() {
    downloadSupport.dismissTip(gamePkg)
    stage = 1
    reportDialogShow("伪装游戏更新页_更新进度弹窗")
  }

  /**
   * A null or empty icon path, or a file that fails to decode, leaves the cache null, so the next
   * call tries again.
   */
  fun loadIconBitmap(gameInfo: GameInfo): Bitmap? {
    if(iconBitmap == null) {
      if(!gameInfo.icon_native.isNullOrEmpty()) {
        iconBitmap = BitmapFactory.decodeFile(gameInfo.icon_native)
      }
    }
    return iconBitmap
  }

  fun getNotificationBuilder(): NotificationBuilder? {
    if(notificationBuilder == null) {
      val intent = Intent(this, GameUpdateActivity::class.java)
      // The notification tap reopens this activity; FLAG_IMMUTABLE is required for PendingIntents
      // on newer Android versions.
      val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
      notificationBuilder = NotificationBuilder().setContentIntent2(pendingIntent).setSmallIconName("ic_download")
    }
    return notificationBuilder
  }

  /**
   * One ID per package, so each notify for the same game replaces the previous notification
   * instead of stacking.
   */
  fun getNotificationId(pkgName: String) = pkgName.hashCode()

  fun getNotificationManager(): NotificationManager? {
    if (notificationManager == null) {
      notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    }
    return notificationManager
  }

  /**
   * Adds up the item sizes on the IO dispatcher and posts the text on Main, because views may only
   * be touched on the UI thread; for example items of 30 MB and 20 MB give a prompt showing 50 MB.
   */
  fun startQueryDownloadInfo(context: Context) {
    //描述游戏可能存在的更新条目以及大小
    GlobalScope.launch(Dispatchers.IO) {
      val downList = GameInfoUtil.fetchDownloadItems(context, gamePkg)
      // A null or empty item list leaves the prompt with its layout text.
      if(downList?.isNotEmpty() == true) {
        var totalSize = 0L
        for (itemDetail in downList) {
          totalSize += itemDetail.size
        }
        GlobalScope.launch(Dispatchers.Main) {
          tvUpdatePrompt.text = String.format(context.getString(R.string.game_update_prompt_apk), FileSizeFormatter.formatFileSize(context, totalSize))
        }
      }
    }
  }

  /**
   * Sets the global update-mode flag, binds this activity to the shared download support and
   * starts the download with this activity as the listener for progress callbacks.
   */
  fun initDownloadSupport() {
    GlobalDownloadSupport.gameUpdateMode = true
    downloadSupport = GlobalDownloadSupport.getInstanceWithContext(this).apply {
      bindContext(this@GameUpdateActivity)
    }
    //查询游戏信息
    val gameInfo = GameInfoCache.getInfo(this@GameUpdateActivity, gamePkg)
    downloadSupport.startDownload(gameInfo, this@GameUpdateActivity)
    Logger.d(SNAME, "GameInfo: $gameInfo")
    Logger.d(SNAME, "GameInfoStr: ${gameInfo.toSimpleString(this)}")
    // If no update is needed the game opens at once; finish() does not stop onCreate, so the later
    // setup steps still run.
    if(!gameInfo.needUpdate(this)) {
      launchGameAndFinish()
    } else {
      if(!DeviceInfo.isWifiConnected(this@GameUpdateActivity)) {
        if(DeviceInfo.isMobileConnected(this@GameUpdateActivity)) {
          // The mobile-data warning is skipped when the screen was opened from the install
          // notification, since no download is pending then.
          if(intent.action != "ACTION_INSTALL_APK") {
            ToastUtil.showToast(this, R.string.using_no_wifi)
          }
        }
      }
    }
  }

  /**
   * Built from this app's package name, so the install callback action is distinct for each host
   * package.
   */
  private val installCallbackAction: String by lazy {
    packageName + "_action_split_install_callback"
  }

  private val installReceiver by lazy {
    GameInstallReceiver()
  }

  /**
   * Registered on every onCreate path that passes the package check, which is why onDestroy can
   * unregister it without a check of its own.
   */
  fun registerInstallReceiver() {
    val filter = IntentFilter()
    filter.addAction(installCallbackAction)
    registerReceiver(installReceiver, filter)
  }

  fun launchGameAndFinish() {
    try {
      // getLaunchIntentForPackage returns null when the game has no launcher entry; any resulting
      // exception is only printed, and the screen finishes either way.
      val intent = packageManager.getLaunchIntentForPackage(gamePkg)
      startActivity(intent)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    finish()
  }

  /**
   * Builds the fixed click-event fields for the analytics report, tagged with the game package.
   */
  fun reportDialogEvent(dialogName: String, buttonName: String, buttonFunction: String) {
    val map = HashMap<String, String>()
    map["current_page"] = "伪装游戏更新页"
    map["dialog_name"] = dialogName
    map["page_type"] = "弹窗页"
    map["button_name"] = buttonName
    map["button_function"] = buttonFunction
    map["game_packagename"] = gamePkg
    BiReporter.reportClick(map)
  }

  fun reportDialogShow(dialogName: String) {
    val map = HashMap<String, String>()
    map["current_page"] = "伪装游戏更新页"
    map["dialog_type"] = "弹窗"
    map["dialog_name"] = dialogName
    map["game_packagename"] = gamePkg
    BiReporter.reportDialogShow(map)
  }

  override fun onClick(v: View?) {
    when(v?.id) {
      R.id.btn_cancel -> {
        // finish() only schedules the close, so the report on the next line still runs.
        launchGameAndFinish()
        reportDialogEvent("伪装游戏更新页_更新提示弹窗", "伪装游戏更新页_更新提示弹窗_取消按钮", "取消弹窗，跳转游戏")
      }
      R.id.btn_confirm -> {
        checkStoragePermissionAndUpdate()
        reportDialogEvent("伪装游戏更新页_更新提示弹窗", "伪装游戏更新页_更新提示弹窗_更新按钮", "更新游戏")
      }
      R.id.cancel_update -> showDeleteConfirm()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Logger.d(SNAME, "onCreate.")
    // A missing extra becomes an empty string, which closes the screen before the layout is set.
    gamePkg = intent.getStringExtra("gamePkg")?:""
    if(gamePkg.isEmpty()) {
      finish()
      return
    }
    // Must come before any lazy view property is first read, since each one calls findViewById on
    // first access.
    setContentView(R.layout.activity_game_update)
    startQueryDownloadInfo(this)
    initDownloadSupport()
    bindButtons()
    registerInstallReceiver()
    reportDialogShow("伪装游戏更新页_更新提示弹窗")
    // A portrait start is switched to landscape, except on API 26 (Android O), where the
    // orientation request is skipped.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
    checkInstallAction()
  }

  override fun onDestroy() {
    super.onDestroy()
    // 未传入包名时在初始化前已结束
    if (!::downloadSupport.isInitialized) {
      return
    }
    val gameInfo = GameInfoCache.getInfo(this, gamePkg)
    downloadSupport.startUpdate(gameInfo, this)
    unregisterReceiver(installReceiver)
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    when(keyCode) {
      // Back is consumed so the user cannot leave this screen by pressing back; only the buttons
      // and callbacks close it.
      KeyEvent.KEYCODE_BACK -> return true
      else -> return super.onKeyDown(keyCode, event)
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if(requestCode == 16124) {
      // An empty result array (an interrupted request) does nothing, so the screen stays as it is.
      if (grantResults.isNotEmpty()) {
        // Every requested permission must be granted; one denial shows a toast and opens the game.
        var granted = true
        for (grant in grantResults) {
          if (grant != PackageManager.PERMISSION_GRANTED) {
            granted = false
          }
        }
        if(!granted) {
          Toast.makeText(this, "未授予“存储”权限", Toast.LENGTH_SHORT).show()
          launchGameAndFinish()
        } else {
          startDownload()
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // Stage 10 is set once the install notification is posted, so coming back to this screen after
    // that closes it.
    if(stage == 10) {
      finish()
    }

    window.statusBarColor = Color.BLACK
  }

  private fun bindButtons() {
    btnCancel.setOnClickListener(this)
    btnConfirm.setOnClickListener(this)
    tvCancelUpdate.setOnClickListener(this)
  }

  /**
   * Confirming clears the game's download tip and opens the game; cancelling only closes the
   * dialog.
   */
  fun showDeleteConfirm() {
    ConfirmDialog(supportFragmentManager)
      .setMessage(getString(R.string.confirm_to_delete_download))
      .setConfirmBackground(R.drawable.bg_cor10_radus8)
      .setOnCancelListener {
        it.dismiss()
      }
      .setOnConfirmListener {
        it.dismiss()
        downloadSupport.clearTip(gamePkg)
        launchGameAndFinish()
      }
      .showDialog()
  }

  fun showCheckFileNotification(gameInfo: GameInfo) {
    val title = getString(R.string.game_update_notification_title)
    val content = getString(R.string.game_update_check_file)
    // Reuses the shared builder and notifies under the package's ID, which replaces any progress
    // notification already shown.
    val notification = getNotificationBuilder()?.setContentTitle2(title)?.setContentText2(content)
      ?.setProgress(0, gameInfo.progress, false)?.setLargeIcon(loadIconBitmap(gameInfo))?.build(this)
    getNotificationManager()!!.notify(getNotificationId(gameInfo.packageName), notification)
  }

  /**
   * For example, progress 42 shows "42%" and a "current/total" size pair; stages 5 and above show
   * the OBB text instead of the APK text.
   */
  fun updateDownloadProgressUi(gameInfo: GameInfo) {
    showOnlyLayout(layoutDownload)
    pbProgress.progress = gameInfo.progress
    tvPercent.text = String.format(Locale.getDefault(), "%d%%", gameInfo.progress)
    tvProgress.text = String.format(
      "%1\$s/%2\$s",
      FileSizeFormatter.formatFileSize(this, gameInfo.currentPosition),
      FileSizeFormatter.formatFileSize(this, gameInfo.size)
    )
    if (stage >= 5) {
      tvDownloadPrompt.text = getString(R.string.game_update_download_obb)
    } else {
      tvDownloadPrompt.text = getString(R.string.game_update_download_apk)
    }
  }

  fun showInstallNotification(gameInfo: GameInfo) {
    val title = getString(R.string.game_update_notification_title)
    val content = String.format("%s下载完成，点击安装", gameInfo.name)
    val path = GameInfoUtil.getBaseApkPath(this, gameInfo.packageName)
    // From API 24 (Android N) a content URI from this app's FileProvider is needed, because file
    // URIs cannot be shared with other apps there.
    val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      FileProvider.getUriForFile(this, packageName + ".fileProvider", File(path))
    } else {
      Uri.fromFile(File(path))
    }
    // Split APKs cannot be installed by a single-file install intent, so the tap reopens this
    // activity with ACTION_INSTALL_APK and checkInstallAction runs ApkInstaller; otherwise the tap
    // opens an install intent for the base APK.
    val intent: Intent = if (InstallHelper.hasSplitApks(this, gameInfo.packageName)) {
      Intent().apply {
        action = "ACTION_INSTALL_APK"
        addCategory(Intent.CATEGORY_DEFAULT)
        component = ComponentName(baseContext.packageName, "com.galtenor.kxqp.ui.activity.GameUpdateActivity")
        putExtra("gamePkg", gameInfo.packageName)
      }
    } else {
      ApkUpdateUtil.getInstallIntent(uri)
    }
    // The URI read grant lets the installer open the FileProvider content URI.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    val notification = getNotificationBuilder()?.setContentTitle2(title)?.setContentText2(content)
      ?.setProgress(0, gameInfo.progress, false)?.setLargeIcon(loadIconBitmap(gameInfo))
      ?.setContentIntent2(pendingIntent)?.build(this)
    getNotificationManager()!!.notify(getNotificationId(gameInfo.packageName), notification)
  }

  fun showDownloadNotification(gameInfo: GameInfo) {
    // The title carries the game name and percent, with the OBB or APK wording chosen by
    // isDownloadObb.
    val title = if (gameInfo.isDownloadObb()) {
      String.format(getString(R.string.game_update_notification_download_obb), gameInfo.name, gameInfo.progress)
    } else {
      String.format(getString(R.string.game_update_notification_download_apk), gameInfo.name, gameInfo.progress)
    }
    // The content text is cleared, and progress is shown against a maximum of 100.
    val notification = getNotificationBuilder()?.setContentTitle2(title)?.setContentText2(null)
      ?.setProgress(100, gameInfo.progress, false)?.setLargeIcon(loadIconBitmap(gameInfo))?.build(this)
    getNotificationManager()!!.notify(getNotificationId(gameInfo.packageName), notification)
  }

  /**
   * Hides all four content layouts, then shows the given one, so exactly one of them is visible.
   */
  fun showOnlyLayout(layout: ViewGroup) {
    layoutPrompt.visibility = View.GONE
    layoutDownload.visibility = View.GONE
    layoutInstall.visibility = View.GONE
    layoutCheckFile.visibility = View.GONE
    layout.visibility = View.VISIBLE
  }

  /**
   * Moves to stage 8 and shows the file-check layout and notification.
   */
  override fun onDownloadResumed(gameInfo: GameInfo) {
    Logger.d(SNAME, "checkMD5, " + gameInfo.toSimpleString(this))
    stage = 8
    showOnlyLayout(layoutCheckFile)
    showCheckFileNotification(gameInfo)
  }

  /**
   * Throttled to one refresh per package every 300 ms: with a last refresh at t=1000, a call at
   * 1200 is dropped and one at 1350 passes; dropped calls do not update the stored time.
   */
  override fun onDownloadCancelled(gameInfo: GameInfo) {
    val now = System.currentTimeMillis()
    // 限制同一包名的刷新频率
    val minInterval = 300L
    lastNotifyTimes[gameInfo.packageName]?.let {
      if((now - it) < minInterval) {
        return
      }
    }
    lastNotifyTimes[gameInfo.packageName] = now
    Logger.d(SNAME, "notifyProgressChange, ${gameInfo?.progress}, isDownloadObb=${gameInfo?.isDownloadObb()}")
    updateDownloadProgressUi(gameInfo)
    showDownloadNotification(gameInfo)
  }

  /**
   * Posts the install notification, then marks stage 10 so the next onResume closes the screen.
   */
  override fun onUpdateStarted(gameInfo: GameInfo) {
    Logger.d(SNAME, "completed, " + gameInfo.toSimpleString(this))
    showInstallNotification(gameInfo)
    stage = 10
  }

  override fun onDownloadFinished(gameInfo: GameInfo) {
    Logger.d(SNAME, "whenDelete, " + gameInfo.toSimpleString(this))
  }

  override fun onDownloadPaused(pkgName: String) {
    Logger.d(SNAME, "unInstalled, " + pkgName)
  }

  override fun onInstallStarted(gameInfo: GameInfo) {
    Logger.d(SNAME, "pause, " + gameInfo.toSimpleString(this))
  }

  /**
   * Moves to stage 5, which also switches later progress text to the OBB wording.
   */
  override fun onInstallFinished(gameInfo: GameInfo) {
    Logger.d(SNAME, "checkObb, " + gameInfo.toSimpleString(this))
    stage = 5
    showOnlyLayout(layoutCheckFile)
    showCheckFileNotification(gameInfo)
  }

  /**
   * Callbacks for other packages are ignored; for this game the notification is removed and the
   * game is opened.
   */
  override fun onDownloadFailed(pkgName: String) {
    Logger.d(SNAME, "installed, $pkgName")
    //检查是否与当前游戏包名一致.
    val currentPkg = gamePkg
    if (TextUtils.equals(currentPkg, pkgName)) {
      try {
        getNotificationManager()?.cancel(getNotificationId(pkgName))
      } catch (ignore: Exception) {}
      launchGameAndFinish()
    }
  }

  /**
   * Removes the game's notification, then either keeps the screen open with a restart tip or shows
   * a failure toast and opens the game.
   */
  override fun onExtraInfoReceived(gameInfo: GameInfo, extra: JSONObject) {
    Logger.d(SNAME, "whenError, " + gameInfo.toSimpleString(this))
    getNotificationManager()?.cancel(getNotificationId(gameInfo.packageName))
    // The restart tip applies only on API 30 and above when installs from this app are already
    // allowed, and only for the two storage error texts checked below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      if (packageManager.canRequestPackageInstalls()) {
        val errorStr = extra?.optString("errorInfo")
        if (errorStr != null && (errorStr.contains("could not be created") || errorStr.contains("open failed: EACCES (Permission denied)"))) {
          tvRebootTip.text = String.format(resources.getString(R.string.permission_is_not_effective_please_restart), resources.getString(R.string.app_name))
          tvRebootTip.visibility = View.VISIBLE
          return
        }
      }
    }
    ToastUtil.showToast(this@GameUpdateActivity, R.string.game_update_failed)
    launchGameAndFinish()
  }

  override fun onUninstallStarted(gameInfo: GameInfo) {
    Logger.d(SNAME, "goOn, " + gameInfo.toSimpleString(this))
  }

  override fun onPackageAdded(pkgName: String) {
    Logger.d(SNAME, "appUpdate, $pkgName")
  }

  override fun onPackageRemoved(pkgName: String) {
    Logger.d(SNAME, "vpnConnectionChanged, $pkgName")
  }

  inner class GameInstallReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intentFrom: Intent) {
        // Only this app's install callback action is handled, and the result status is read from
        // the "bundle" extra.
        intentFrom?.action?.let {
          if(it == installCallbackAction) {
            val bundle = intentFrom.getBundleExtra("bundle")
            val status = bundle?.getInt("status")
            // A status other than 0 or -1 is treated as failure; a missing bundle gives a null
            // status, which also counts as failure.
            if(status != 0 && status != -1) {
              ToastUtil.showToast(context, R.string.update_fail)
              launchGameAndFinish()
            }
          }
        }
    }
  }
}
