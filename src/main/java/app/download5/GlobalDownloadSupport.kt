/*
 * Acts as a singleton hub between the download engine, install, uninstall and VPN events, and the
 * UI. Each engine callback looks up the cached GameInfo for a package, updates its download state,
 * progress or versions, and forwards it to the DownloadActionListener list registered for that
 * package in observers. Pool-level listeners receive the set of package names in the download pool
 * whenever requestDownloadPoolCheck runs, which several state callbacks trigger. Starting a
 * download goes from dismissTip to prepareDownload on an IO thread, while confirmDownload must
 * pass the remote ban check before accelerating. getInstanceWithContext must run first because it
 * assigns the shared downloadManager, and bindContext must run before the callbacks because they
 * read context.
 */
package app.download5

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.mibelor.na.R
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.AccountUtil
import com.galtenor.kxqp.gs.util.Decrypt
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.support.AccelerateSupport
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.widget.GameInfoProgressView
import com.galtenor.kxqp.util.FileUtil
import com.galtenor.kxqp.util.ToastUtil
import com.open.netacc.App
import account.dialog.UserManager
import app.dialog.CommonDialogFragment
import app.dialog.ConfirmDialog
import app.dialog.LoadingDialog
import app.download.DownloadModuleManager
import download.DownloadManager2
import app.download2.DownSpeedMonitor
import app.download2.GameDecorator
import app.download2.GameDecorator.GameDownInfo
import app.download5.DownloadTipsService.DownloadActionListener
import app.download5.DownloadTipsService.DownloadTipsListener
import app.download3.DownBean
import download2.DownloadUtil
import app.util.NetworkUtils
import app.util.AppInfoUtils
import app.util.ServerUrls
import app.util.GameInfoUtil
import app.util.DownloadPoolHelper
import app.repository.GameListQuery
import app.qualavik.GameUtil
import app.stats3.BiReporter
import common.DbHelper
import log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 全局下载支持类
 *
 * 接收下载、安装、卸载及VPN连接变化的回调，更新游戏信息，
 * 并分发给按包名注册的监听器；同时维护下载池状态的监听器。
 * 通过 getInstanceWithContext() 获取单例，使用前需调用 bindContext()。
 */
class GlobalDownloadSupport : DownloadTipsService {

    /** 访问限制检查 */
    fun checkBan(act: FragmentActivity, callback: () -> Unit) {
        // Runs the network ban check on an IO thread. The callback then runs on the main thread
        // only if the account is not flagged; otherwise the process ends after the dialog closes.
        ThreadPool.io { requestBanCheck(act, this, callback) }
    }

    /** 下载池状态检查，为true时需要检查数据库 */
    fun requestDownloadPoolCheck(needCheckDB: Boolean = false) {
        // Collection and listener notification both happen on an IO thread, so
        // onDownloadTasksChanged is invoked off the main thread.
        ThreadPool.io { checkDownloadPoolState(needCheckDB, this) }
    }

    /**
     * Must be assigned through bindContext before any callback, pool check or dismissTip.
     * dismissTip also expects it to be a FragmentActivity when it has to show the permission
     * dialog.
     */
    lateinit var context: Context
    /**
     * Null until the first addListener or removeListener, and checkDownloadPoolState skips
     * notification while it is null. Additions and removals happen inside main-thread blocks.
     */
    private var downloadPoolListener: MutableList<DownloadTipsListener>? = null
    /** 加速支持 */
    private var accelerateSupport = AccelerateSupport()

    /** 下载回调中记录上一次进度：@see [onProgressUpdate] */
    private var lastCurrent: Long = 0
    /** 各包名的下载监听 */
    private val observers: MutableMap<String, MutableList<DownloadActionListener>> = HashMap()
    /** 上次获取到的VPN包名：@see [onVpnApp] */
    private var vpnPackages: HashSet<String> = HashSet()
    /** 曝光banner排序，用于下载事件上报 */
    var exposeBannerOrder = 1

    /**
     * Holds the single instance and the download manager used by the static helpers. Those helpers
     * take the instance as the support parameter.
     */
    companion object {

        private const val TAG = "GlobalDownloadSupport"
        /**
         * Assigned only inside getInstanceWithContext. checkDownloadPoolState and prepareDownload
         * read it, so they throw if no instance has been created first.
         */
        lateinit var downloadManager: DownloadManager2
        /** 为true时，下载回调不再按游戏状态过滤 */
        var gameUpdateMode: Boolean = false
        private var instance: GlobalDownloadSupport? = null

        @JvmStatic
        fun getInstanceWithContext(context: Context): GlobalDownloadSupport {
            // Creates the instance lazily on the first call. Later calls ignore the context
            // argument and return the same object, and the hasHandler guard keeps the instance
            // from being added to App.stateReceiver twice.
            if (instance == null) {
                instance = GlobalDownloadSupport()
                downloadManager = DownloadModuleManager.getInstance(context)
                // 注册事件监听
                if (!App.stateReceiver.hasHandler(instance)) App.stateReceiver.addHandler(instance)
            }
            return instance as GlobalDownloadSupport
        }

        /** 是否处理该游戏的下载回调 */
        fun shouldBlockSpeed(gameInfo: GameInfo): Boolean {
            // True means the download callbacks handle the event, and each of them returns early
            // when this is false. Example: outside update mode, an installed game with canSpeed 1
            // and buttonStatus 0 gives false, so its progress is ignored; the same game
            // uninstalled gives true.
            return gameUpdateMode || gameInfo.canSpeed != 1 || !gameInfo.isInstalled || gameInfo.buttonStatus == 1
        }

        /**
         * 检查账号是否被封禁：封禁时弹窗提示并退出进程，否则执行回调
         */
        private fun requestBanCheck(act: FragmentActivity, support: GlobalDownloadSupport, onPass: () -> Unit) {
            try {
                // Sends the body "notEmpty" to the account-status endpoint. A non-empty reply is
                // decrypted before it is parsed.
                val response: String? = NetworkUtils.postAuto(ServerUrls.deviceAccountStatusUrl, "notEmpty")
                var callbackData = ""
                if (!TextUtils.isEmpty(response)) {
                    val decode = Decrypt.decrypt2(response, "utf-8")
                    Logger.d(TAG, "checkBan----decodeResult:$decode")
                    callbackData = decode
                }
                // An empty reply leaves callbackData empty, which JSONObject rejects with an
                // exception. That exception, like a missing data object, lands in the catch block,
                // and the check then falls through to onPass.
                val json = JSONObject(callbackData)
                val code = json.optInt("code")
                val data = json.optJSONObject("data")
                val accountStatus = data.optInt("status")
                val msg = data.optString("msg")
                // Only code 1 together with status 1 counts as banned. Dismissing the dialog by
                // any route clears the accelerating flag, logs out a logged-in user and kills the
                // process.
                if (code == 1 && accountStatus == 1) {
                    ThreadPool.mainThread {
                        CommonDialogFragment.Builder().setTitle(act.getString(R.string.reminder)).setMessage(msg)
                            .setOnDismissListener {
                                GameInfoProgressView.accelerating = false
                                Log.e(TAG, "checkBan: exit")
                                if (UserManager.isLoggedIn(support.context)) {
                                    AccountUtil.logoutAccount(act, "checkBan")
                                }
                                Process.killProcess(Process.myPid())
                            }.setLeftText("").setRightText(act.getString(R.string.exit))
                            .setRightListener { fragment ->
                                fragment.dismissAllowingStateLoss()
                            }.build().show(act.supportFragmentManager, "checkBan")
                    }
                    // Returning here skips onPass, so the caller's action never runs for a banned
                    // account.
                    return
                }
            } catch (ignore: Exception) {
            }
            // Reached for an unbanned status and for any network or parse exception.
            ThreadPool.mainThread { onPass() }
        }

        /**
         * 汇总下载池中的包名（可选加上数据库中下载中的游戏），通知下载池监听器
         */
        private fun checkDownloadPoolState(needCheckDB: Boolean, support: GlobalDownloadSupport) {
            // Starts from the names already in the download pool. With needCheckDB, the package
            // names returned by GameListQuery with mode 3 are added to the same collection.
            val result = DownloadPoolHelper.getDownloadedValues(downloadManager)
            Logger.i(TAG, "checkDownloadPoolState need check db:$needCheckDB")
            if (needCheckDB) GameListQuery()
                .setMode(3)
                .loadGames(support.context)
                .forEach { result.add(it.packageName) }

            if (support.downloadPoolListener != null) {
                // Notifies from a copy, so listeners added or removed while callbacks run do not
                // change the loop. The contains check still skips any listener removed after the
                // copy was taken.
                val state = ArrayList<DownloadTipsListener>().apply {
                    addAll(support.downloadPoolListener!!)
                }
                Logger.d(
                    TAG,
                    "checkDownloadPoolState, downloadPoolListener: ${state}, result: ${result}"
                )
                state.forEach {
                    if (support.downloadPoolListener!!.contains(it))
                        it.onDownloadTasksChanged(result)
                }
            }
        }

        /** 检查已安装游戏是否有新版本，本地apk版本不一致时删除旧的apk */
        private fun checkUpdateInfos(
            mGameInfo: GameInfo,
            support: GlobalDownloadSupport,
            packageName: String
        ) {
            // 用来存放更新应用包名的集合(用于更新app列表)
            val results = ArrayList<GameInfo>()
            // Entries are nullable because this list is handed to onAppUpdate, whose list type
            // allows null entries. A package is added once for each newer task, so it can appear
            // more than once.
            val updatePackage = ArrayList<String?>()

            results.add(mGameInfo)
            // 获取下载信息
            val responses = GameInfoUtil.PkgQuery().forGames(support.context, results).fetchResponses(support.context)
                ?: return

            // Stays empty when no response matches packageName, and then nothing is marked for
            // update. A null response list has already returned above.
            var task: List<GameDownInfo> = ArrayList()
            for (it in responses) {
                if (packageName == it.pkg) {
                    task = DownloadUtil.createDownloadTasks(it, support.context)
                    break
                }
            }

            task.forEach {
                // Only tasks newer than the installed versionCode count. Example: installed 10 and
                // task 12 sets updateVersionCode to 12. A base APK on disk reporting 11 then
                // differs, so the APK files are deleted, while a base APK of 12 is kept.
                if (it.versionCode > mGameInfo.versionCode) {
                    mGameInfo.updateVersionCode = it.versionCode
                    mGameInfo.update(support.context)
                    updatePackage.add(it.packageName)
                    val path = GameInfoUtil.getBaseApkPath(support.context, mGameInfo.packageName)
                    val info = if (path != null && path.isNotEmpty()) {
                        if (File(path).exists()) {
                            AppInfoUtils.getAppInfoFromApk(support.context, path)
                        } else null
                    } else null
                    // 本地包版本号与游戏版本号不一致，删除本地无用版本
                    if (info != null && File(path).exists() && info.versionCode != mGameInfo.updateVersionCode) {
                        DownloadUtil.deleteApkFiles(support.context, mGameInfo.packageName)
                    }
                }
            }
            // Posts the update notice to the main thread. notifyUpdatePackages drops it when no
            // newer task was found.
            ThreadPool.mainThread { notifyUpdatePackages(updatePackage, support) }
        }

        /** 在主线程通知有更新的包名 */
        private fun notifyUpdatePackages(updatePackage: ArrayList<String?>, support: GlobalDownloadSupport) {
            if (updatePackage.isNotEmpty()) {
                // Routes back through the instance so that the listeners in observers are reached.
                support.onAppUpdate(updatePackage)
            }
        }

        /**
         * 获取下载信息并开始下载；已有下载任务时继续这些任务
         */
        private fun prepareDownload(
            support: GlobalDownloadSupport,
            packageName: String, cx: Context, loadingDialog: LoadingDialog?
        ) {
            val mGameinfo: GameInfo = support.getGameInfo(packageName)
            // Trims the package's id set of ids the download manager no longer holds. A set that
            // held only stale ids is then treated as a fresh download.
            val allTasks: MutableSet<String> = App.getIdSet(packageName)
            val iterator = allTasks.iterator()
            while (iterator.hasNext()) {
                // 移除下载管理器中已不存在的任务
                val next = iterator.next()
                if (null == downloadManager.tasks[next])
                    iterator.remove()
            }
            // 未下载时新建并开始分包下载
            if (allTasks.isEmpty()) {
                // 请求下载信息
                val downloadInfoList = GameInfoUtil.fetchDownloadItems(cx, packageName)
                // A null list means the request failed, and an empty list means no items came
                // back. Each case shows its own toast, dismisses the loading dialog and stops.
                if (downloadInfoList == null) {
                    ThreadPool.mainThread {
                        ToastUtil.showToast(cx, R.string.prompt_net_error_empty)
                        loadingDialog?.dismiss()
                    }
                    return
                } else if (downloadInfoList.isEmpty()) {
                    ThreadPool.mainThread {
                        Toast.makeText(cx, R.string.download_info_error, Toast.LENGTH_SHORT).show()
                        loadingDialog?.dismiss()
                    }
                    return
                }
                var hasData = false
                var basePath = ""
                val downloadPathList: MutableList<String> = ArrayList()
                // Ready items add their paths to the split path list. A not-ready item's path
                // becomes basePath, and with several such items the last one wins.
                downloadInfoList.forEach {
                    if (it.ready) {
                        downloadPathList.add(it.filePath)
                        hasData = true
                    } else
                        basePath = it.filePath
                }

                when {
                    // Ready paths take precedence: downPath is set only when no item was ready and
                    // a base path exists.
                    hasData && downloadPathList.isNotEmpty() -> {
                        mGameinfo.downPathList = CopyOnWriteArrayList(downloadPathList)
                        mGameinfo.update(cx)
                    }
                    basePath.isNotEmpty() -> {
                        mGameinfo.downPath = basePath
                        mGameinfo.update(cx)
                    }
                }

                // 取得下载信息后开始下载
                downloadInfoList.forEach {
                    val newVersionCode = it.versionCode
                    val mInfoVersionCode = mGameinfo.versionCode

                    // Raises updateVersionCode when an item is newer than the installed version.
                    // Example: installed 10, item 12 and stored 0 make the stored value 12; a
                    // second item of 12 causes no extra save.
                    if (newVersionCode > mInfoVersionCode && newVersionCode != mGameinfo.updateVersionCode){
                        mGameinfo.updateVersionCode = newVersionCode
                        mGameinfo.update(cx)
                    }
                    val downBean = DownBean(it)
                    // Every item's id is recorded in the id set, so clearTip and later resumes can
                    // find the task.
                    allTasks.add(downBean.getIdentification())
                    // An item whose APK is already valid on disk is finished directly instead of
                    // being downloaded again.
                    if (it.isApkValid(cx)) {
                        GameDecorator.finishGameDownload(cx, it, downBean.getIdentification(), false)
                    } else {
                        DownloadModuleManager.getInstance(cx).start(downBean)
                        mGameinfo.update(cx)
                    }
                }
            }
            // 否则继续已有的下载任务
            else {
                // When live tasks remain, the download manager resumes each one instead of
                // requesting new download info.
                allTasks.forEach {
                    DownloadModuleManager.getInstance(cx).resume(it)
                }
            }
            // Dismisses the dialog on the main thread after either branch; the early returns above
            // dismiss it themselves.
            ThreadPool.mainThread { loadingDialog?.dismiss() }
        }

    }

    /**
     * 删除下载任务、已下载文件并重置游戏下载信息
     */
    override fun clearTip(packageName: String) {
        // Resets the progress fields before the tasks are torn down. downState 0 also makes a
        // later onPaused return early.
        val mGameinfo: GameInfo = getGameInfo(packageName)
        Logger.i(TAG, "delete download : $packageName")
        mGameinfo.downState = 0
        mGameinfo.currentPosition = 0
        mGameinfo.speed = 0
        DownSpeedMonitor.clearGroup(packageName)
        // 先清除任务池，并刷新状态
        val allTasks: MutableSet<String> = App.getIdSet(packageName)
        val iterator: Iterator<String> = allTasks.iterator()
        val downloadManager = DownloadModuleManager.getInstance(context)
        while (iterator.hasNext()) {
            iterator.next().let {
                // Pauses each task before removing it. The whole id set is then cleared, so the
                // next prepareDownload fetches fresh download info.
                downloadManager.pause(it)
                downloadManager.removeTask(it)
            }
        }
        allTasks.clear()

        // Both the single base path and each split path lose their database record and their file.
        if (!TextUtils.isEmpty(mGameinfo.downPath)) {
            DbHelper.getInstance(context).delete(mGameinfo.downPath)
            FileUtil.deleteFile(mGameinfo.downPath)
        }

        val downPathList = mGameinfo.downPathList
        if (!downPathList.isNullOrEmpty()) {
            for (downPath in downPathList) {
                DbHelper.getInstance(context).delete(downPath)
                FileUtil.deleteFile(downPath)
            }
        }
        // 删除已下载的APK
        DownloadUtil.deleteApkFiles(context, packageName)
        // Paths are nulled and saved only after the files are deleted, because the deletion above
        // reads them.
        mGameinfo.downPath = null
        mGameinfo.downPathList = null
        mGameinfo.update(context)
        val list2 = observers[packageName]
        // The pool check is queued first, and then the listeners get the reset info through
        // onDownloadFinished.
        requestDownloadPoolCheck()
        list2?.forEach { listener ->
            listener.onDownloadFinished(mGameinfo)
        }
    }

    /** 检查封禁后执行加速 */
    override fun confirmDownload(packageName: String, act: FragmentActivity, onResult: (Boolean) -> Unit) {
        Logger.i(TAG, "app acc:$packageName,looper = ${Looper.myLooper()}")
        // Acceleration starts only after the ban check passes, on the main thread. onResult is
        // handed on to AccelerateSupport.
        checkBan(act) { accelerateSupport.bind(packageName, act, onResult).onAccelerateClick() }
    }

    /** 注册包名的下载监听 */
    override fun startDownload(info: GameInfo, listener: DownloadActionListener) {
        // Packages with an empty name are ignored.
        if (TextUtils.isEmpty(info.packageName)) return
        // The per-package list is created and stored in observers on the caller's thread. The
        // listener itself is appended on the main thread, with duplicates skipped, and the info is
        // stored in GameInfoCache under its package name.
        val pkgObservers: MutableList<DownloadActionListener> =
            observers[info.packageName] ?: ArrayList<DownloadActionListener>().apply {
                observers[info.packageName] = this
            }
        ThreadPool.mainThread {
            if (!pkgObservers.contains(listener)) {
                pkgObservers.add(listener)
            }
        }
        GameInfoCache.putInfo(info.packageName, info)
    }

    /** 移除包名的下载监听 */
    override fun startUpdate(info: GameInfo, listener: DownloadActionListener) {
        if (TextUtils.isEmpty(info.packageName)) return
        // Removes the listener on the main thread. The list stays in observers even when it
        // becomes empty.
        val list2 = observers[info.packageName]
        ThreadPool.mainThread {
            if (list2 != null && list2.contains(listener)) {
                list2.remove(listener)
            }
        }
    }

    // 下载失败回调
    override fun onFailed(packageName: String, extra: JSONObject) {
        Logger.i(TAG, "download error: " + packageName)
        val mGameinfo: GameInfo = getGameInfo(packageName)
        // Sets downState 3, passes the extra JSON to the listeners, refreshes the pool and reports
        // type 3, which drops the stored start time.
        if (!shouldBlockSpeed(mGameinfo)) return
        mGameinfo.downState = 3
        observers[packageName]?.forEach { it.onExtraInfoReceived(mGameinfo, extra) }
        requestDownloadPoolCheck()
        reportDownloadEvent(packageName, 3)
    }

    // 下载暂停回调（下载状态更新，以便于在UI层显示下载详情）
    override fun onPaused(packageName: String, extra: JSONObject?) {
        val mGameinfo: GameInfo = getGameInfo(packageName)
        // A package already reset to downState 0, for example by clearTip, keeps that state, and
        // its listeners are not told.
        if (mGameinfo.downState == 0) return
        Logger.i(TAG, "download pause: $packageName")
        if (!shouldBlockSpeed(mGameinfo)) return
        // Paused state 2 also sets the speed to zero.
        mGameinfo.downState = 2
        mGameinfo.speed = 0
        observers[packageName]?.forEach { it.onInstallStarted(mGameinfo) }
        requestDownloadPoolCheck()
    }

    // 下载进度回调
    override fun onProgressUpdate(packageName: String, progress: Long, size: Long, data: JSONObject) {
        val mGameinfo: GameInfo = getGameInfo(packageName)
        if (!shouldBlockSpeed(mGameinfo)) return
        // For split downloads the totals are summed over all paths by DownloadUtil instead of
        // using the callback values. Obb downloads use the callback values.
        if (!mGameinfo.isDownloadObb) {
            if (mGameinfo.downPathList.isNullOrEmpty()) {
                mGameinfo.currentPosition = progress
                mGameinfo.size = size
            } else {
                mGameinfo.currentPosition = DownloadUtil.getCurrentDownloadLength(context, mGameinfo)
                mGameinfo.size = DownloadUtil.getTotalDownloadLength(context, mGameinfo)
            }
        } else {
            // 下载obb文件的进度获取
            mGameinfo.currentPosition = progress
            mGameinfo.size = size
        }
        val speed = data.optLong("speed", 0)
        // 速度大于0，或速度为0且进度无变化时更新速度
        if (speed > 0 || (speed == 0L && progress == lastCurrent)) mGameinfo.speed = speed
        lastCurrent = progress
        Logger.i(TAG, "download notify progress: " + packageName + ", curr=" + progress + ", size=" + size
                + ", progress=" + mGameinfo.progress + ", speed=" + speed + ", gameSpeed=" + mGameinfo.speed)
        // Listeners receive the updated info through onDownloadCancelled, and no pool check runs
        // on progress.
        observers[packageName]?.forEach { it.onDownloadCancelled(mGameinfo) }
    }

    // 下载完成回调
    override fun onCompleted(packageName: String, extra: JSONObject?) {
        Logger.i(TAG, "download complete: $packageName")
        val mGameinfo: GameInfo = getGameInfo(packageName)
        if (!shouldBlockSpeed(mGameinfo)) return
        // Completed state is 6. The package is also dropped from the stored install-tips set, and
        // the event is reported as type 2 with the time elapsed since the type 1 start.
        mGameinfo.downState = 6
        observers[packageName]?.forEach { it.onUpdateStarted(mGameinfo) }
        // 从待安装提示集合中移除，并刷新下载池状态
        val downloadingAccPkg = SpUtils.getInstance(context, "sp_download_tips").getSet("sp_key_download_tips_install", HashSet())
        if (downloadingAccPkg.contains(packageName)) {
            downloadingAccPkg.remove(packageName)
            SpUtils.getInstance(context, "sp_download_tips").putSet("sp_key_download_tips_install", downloadingAccPkg)
        }
        requestDownloadPoolCheck()
        reportDownloadEvent(packageName, 2)
    }

    /** 有新版本的应用，通知对应包名的监听 */
    override fun onAppUpdate(list: List<String?>?) {
        if (!list.isNullOrEmpty()) {
            Logger.i(TAG, "app need update:" + list.joinToString("|"))
            // Requests a pool check that also reads the database, then notifies each listed
            // package's listeners through onPackageAdded.
            requestDownloadPoolCheck(true)
            for (packageName in list) {
                observers[packageName]?.forEach { it.onPackageAdded(packageName!!) }
            }
        }
    }

    override fun onDowning(packageName: String, extra: JSONObject?) {
        Logger.i(TAG, "download goOn: " + packageName)
        val mGameinfo: GameInfo = getGameInfo(packageName)
        // Resumed state is 1. Reporting type 1 stores the start time that completion later uses
        // for the duration.
        if (!shouldBlockSpeed(mGameinfo)) return
        // 继续下载
        mGameinfo.downState = 1
        observers[packageName]?.forEach { it.onUninstallStarted(mGameinfo) }
        requestDownloadPoolCheck()
        reportDownloadEvent(packageName, 1)
    }

    /** 下载进入obb检查状态 */
    override fun onObbCheck(packageName: String, extra: JSONObject?) {
        Logger.i(TAG, "download check obb: " + packageName)
        val mGameinfo = getGameInfo(packageName)
        // Sets downState 5 and notifies listeners through onInstallFinished, without a pool check
        // or a report.
        if (!shouldBlockSpeed(mGameinfo)) return
        mGameinfo.downState = 5
        observers[packageName]?.forEach { l ->
            l.onInstallFinished(mGameinfo)
        }
    }

    override fun onCheckMd5(packageName: String) {
        Logger.i(TAG, "download check md5: $packageName")
        val mGameinfo = getGameInfo(packageName)
        if (!shouldBlockSpeed(mGameinfo)) return
        // Nothing changes until DownloadUtil confirms the files are complete. Then downState
        // becomes 8 and the speed group is cleared.
        if (!DownloadUtil.isDownloadComplete(
                context,
                mGameinfo
            )
        ) return

        mGameinfo.downState = 8
        DownSpeedMonitor.clearGroup(packageName)
        observers[packageName]?.forEach { l ->
            l.onDownloadResumed(mGameinfo)
        }
    }

    override fun addListener(listener: DownloadTipsListener) {
        Logger.d(TAG, "registerDownloadPoolChangeListener, downloadPoolListener: $downloadPoolListener")
        // Creates the list on the caller's thread, so the main-thread block below can use it with
        // a non-null assertion.
        downloadPoolListener = downloadPoolListener ?: mutableListOf()

        GlobalScope.launch(context = Dispatchers.IO) {
            // 先在主线程加入监听，再检查下载池状态
            GlobalScope.launch(Dispatchers.Main) {
                if (downloadPoolListener?.contains(listener) != true) {
                    downloadPoolListener!!.add(listener)
                    Logger.d(TAG, "registerDownloadPoolChangeListener, add: $listener, downloadPoolListener: $downloadPoolListener")
                }
            }.join()
            requestDownloadPoolCheck(true)
        }
    }

    override fun removeListener(listener: DownloadTipsListener) {
        Logger.d(TAG, "unRegisterDownloadPoolChangeListener, downloadPoolListener: $downloadPoolListener")
        // Removal is posted to the main thread, the same thread where listeners are added.
        downloadPoolListener = downloadPoolListener ?: mutableListOf()
        ThreadPool.mainThread {
            if (downloadPoolListener?.contains(listener) == true) {
                downloadPoolListener!!.remove(listener)
                Logger.d(TAG, "unRegisterDownloadPoolChangeListener, remove: $listener, downloadPoolListener: $downloadPoolListener")
            }
        }
    }

    override fun bindContext(context: Context): DownloadTipsService {
        this.context = context
        return this
    }

    /** 没有安装未知应用权限时弹窗引导开启；否则获取下载信息后开始或继续下载 */
    override fun dismissTip(packageName: String) {
        // On Android 11 and later, without the permission to install unknown apps, a dialog opens
        // this app's settings screen and the download does not start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !context.packageManager.canRequestPackageInstalls()) {
            // This cast requires context to be a FragmentActivity on this path.
            val dialog = ConfirmDialog((context as FragmentActivity).supportFragmentManager)
            var appLabel: String? = GameUtil.getAppLabel(context)
            if (appLabel == null) {
                // Falls back to the app_name resource when GameUtil returns no label.
                appLabel = context.resources.getString(com.qq.e.R.string.app_name)
            }
            if (gameUpdateMode) {
                dialog.setConfirmBackground(R.drawable.bg_cor10_radus8)
                    .setMessage(context.resources.getString(R.string.game_update_install_unknown_permission))
            } else {
                dialog.setMessage(
                    String.format(
                        context.resources.getString(R.string.install_unknown_permission),
                        appLabel
                    )
                )
            }
            dialog.setDismissOnCancel(true).setConfirmText(context.resources.getString(R.string.enabled))
                .setOnConfirmListener {
                    it.dismiss()
                    context.startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + context.getPackageName())
                        ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
                }.showDialog()
            return
        }
        // A configuration context is passed to the worker thread for toasts and GameInfo saves.
        // The loading dialog is created only when context is an Activity.
        val cx = context.createConfigurationContext(context.resources.configuration)
        var loadingDialog: LoadingDialog? = null
        if (context is Activity) {
            loadingDialog = LoadingDialog(context)
            loadingDialog.setCancelable(true)
            loadingDialog.setMessage(context.resources.getString(R.string.requesting))
        }
        ThreadPool.io {
            // prepareDownload runs on an IO thread and dismisses the dialog when it ends.
            prepareDownload(this, packageName, cx, loadingDialog)
        }
    }

    override fun getGameInfo(packageName: String): GameInfo {
        return GameInfoCache.getInfo(context, packageName)
    }

    /** VPN连接变化，通知发生变化的包名 */
    override fun onVpnApp(vpnApp: JSONObject?) {
        // Each package that joined or left the VPN set is marked not installed, and its listeners
        // get onPackageRemoved.
        val vpnChanges: Set<String> = computeVpnChanges(vpnApp)
        Logger.i(TAG, "vpn connection changed : " + vpnChanges.joinToString("|"))
        for (packageName in vpnChanges) {
            val list: MutableList<DownloadActionListener>? = observers[packageName]
            val mGameinfo: GameInfo = getGameInfo(packageName)
            mGameinfo.setInstalled(context, false)
            list?.forEach { it.onPackageRemoved(packageName) }
        }
    }

    /** 应用安装回调 */
    override fun onInstalled(packageName: String?) {
        if (packageName.isNullOrEmpty()) return
        Logger.i(TAG, "app installed : " + packageName)

        // Uses the same install-tips set as onCompleted. The package is removed, and the set is
        // written back only when it contained the package.
        val downloadingAccPkg = SpUtils
            .getInstance(context, "sp_download_tips")
            .getSet("sp_key_download_tips_install", HashSet())
        if (downloadingAccPkg.contains(packageName)) {
            downloadingAccPkg.remove(packageName)
            SpUtils.getInstance(context, "sp_download_tips")
                .putSet("sp_key_download_tips_install", downloadingAccPkg)
        }
        val list: MutableList<DownloadActionListener>? = observers[packageName]
        val mGameinfo: GameInfo = getGameInfo(packageName)
        // Any nonzero obb versions are reset to 0 and saved, and the update obb versions are reset
        // with them.
        if (mGameinfo.mainObbVer != 0L || mGameinfo.patchObbVer != 0L) {
            mGameinfo.mainObbVer = 0
            mGameinfo.patchObbVer = 0
            mGameinfo.updateMainObbVer = 0
            mGameinfo.updatePatchObbVer = 0
            mGameinfo.update(context)
        }
        // Listeners are notified through onDownloadFailed, then update detection runs on an IO
        // thread and an install event of type 4 is reported.
        mGameinfo.setInstalled(context, false)
        list?.forEach { it.onDownloadFailed(packageName) }
        ThreadPool.io {
            checkUpdateInfos(mGameinfo, this, packageName)
        }
        reportDownloadEvent(packageName, 4)
    }

    private fun reportDownloadEvent(packageName: String?, type: Int) {
        // Start times are stored under download_pkg_ plus the package name. Example: type 1 stores
        // 1,000 ms; type 2 at 61,000 ms reports 60,000 ms and removes the key. Type 3 removes it
        // without a duration, and type 4 reports no duration.
        val cache = SpUtils.getInstance(context, "download_info")
        var status: String? = ""
        var isStart: String? = ""
        var isSucceed: String? = ""
        var duration: Long = 0
        when (type) {
            1 -> {
                // The status is 更新 (update) when the package is already installed, otherwise 下载
                // (download).
                status = if (AppInfoUtils.isPackageInstalled(context, packageName)) "更新" else "下载"
                isStart = "是"
                isSucceed = "否"
                cache.commitLong("download_pkg_$packageName", System.currentTimeMillis())
            }

            2 -> {
                status = if (AppInfoUtils.isPackageInstalled(context, packageName)) "更新" else "下载"
                isStart = "否"
                isSucceed = "是"
                val startTime = cache.getLong("download_pkg_$packageName", 0L)
                // Without a stored start time the duration stays 0.
                if (startTime != 0L) duration = System.currentTimeMillis() - startTime

                cache.remove("download_pkg_$packageName")
            }

            3 -> {
                status = if (AppInfoUtils.isPackageInstalled(context, packageName)) "更新" else "下载"
                isStart = "否"
                isSucceed = "否"
                cache.remove("download_pkg_$packageName")
            }

            4 -> {
                status = "安装"
                isStart = "否"
                isSucceed = "是"
            }
        }
        val mGameinfo: GameInfo = getGameInfo(packageName!!)
        val oldVersionCode = mGameinfo.versionCode
        val event: HashMap<String, Any?> = HashMap()
        // The event carries the cached info's package name and versionCode, plus exposeBannerOrder
        // as a string.
        event.put("game_packagename", mGameinfo.packageName)
        event.put("game_version", mGameinfo.versionCode.toString())
        event.put("current_situation", status)
        event.put("is_start", isStart)
        event.put("is_succeed", isSucceed)
        event.put("download_duration", duration)
        event.put("expose_banner_order", exposeBannerOrder.toString())
        BiReporter.reportLoadEvent(event)
    }

    /** 应用卸载回调 */
    override fun onUninstalled(packageName: String?) {
        // Marks the package not installed and notifies its listeners through onDownloadPaused.
        if (packageName.isNullOrEmpty())
            return
        Logger.i(TAG, "app unInstalled : " + packageName)
        val list: MutableList<DownloadActionListener>? = observers[packageName]
        val mGameinfo: GameInfo = getGameInfo(packageName)
        mGameinfo.setInstalled(context, false)
        list?.forEach { it.onDownloadPaused(packageName) }
    }

    /**
     * 计算与上次相比新增或移除的VPN包名
     * */
    fun computeVpnChanges(vpnApp: JSONObject?): Set<String> {
        // A null or empty object means no VPN apps. Every previously known package then counts as
        // changed, and the stored set is emptied.
        if (vpnApp == null || vpnApp.length() == 0) {
            val result = vpnPackages.clone() as HashSet<String>
            vpnPackages.clear()
            return result
        }
        val lastValue = HashSet<String>()
        val keys = vpnApp.keys()
        while (keys.hasNext()) {
            lastValue.add(keys.next())
        }
        // Returns the symmetric difference of the old and new sets. Example: previous {a, b} and
        // new keys {b, c} give common {b}, removed {a} and added {c}; the result is {a, c}, and
        // {b, c} is stored for the next call.
        val filterLastValue = lastValue.intersect(vpnPackages)
        val up = vpnPackages.minus(filterLastValue)
        val down = lastValue.minus(filterLastValue)
        vpnPackages = lastValue
        return up.plus(down)
    }
}
