/*
 * Acts as a process-wide singleton that starts, pauses and deletes game downloads by package name
 * and passes download events on to UI observers. getInstance builds the one instance, sets the
 * shared DownManager and adds the instance to App.downReceiver as a GameDecorate.DownHandle;
 * initContext must then be called before any method that uses context. Each event method (goOn,
 * pause, completed, whenError, checkObb, checkMD5, notifyProgressChange) updates the package's
 * GameInfo from GlobalGameInfoManager and hands it to the observers registered for that package.
 * Most of these also recompute, on an IO thread, the set of package names sent to pool listeners,
 * and several report a load event through BiAction, with start times kept in shared preferences.
 */
package com.galtenor.kxqp.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.mibelor.na.R
import com.galtenor.kxqp.GameUtil
import com.galtenor.kxqp.download.DownloadManager
import com.galtenor.kxqp.download.handle.GameDecorate
import com.galtenor.kxqp.download.handle.Speed
import com.galtenor.kxqp.gs.util.LogUtil
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.network.multi.db.DownDao
import com.galtenor.kxqp.network.multi.down.DownManager
import com.galtenor.kxqp.network.multi.down.model.DownBean
import com.galtenor.kxqp.statistics.BiAction
import com.galtenor.kxqp.support.IGlobalDownloadSupport.DownloadCallBackSupport
import com.galtenor.kxqp.support.IGlobalDownloadSupport.OnDownloadPoolChange
import com.galtenor.kxqp.thpool.ThreadPool
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.dialog.ConfirmDialog
import com.galtenor.kxqp.ui.dialog.CustomPsDialog
import com.galtenor.kxqp.ui.repository.MyGameRepository
import com.galtenor.kxqp.util.AppInfoUtils
import com.galtenor.kxqp.util.getAllPackageNameInDownManager
import com.galtenor.kxqp.util.FileUtil
import com.galtenor.kxqp.util.GameInfoUtil
import com.galtenor.kxqp.util.ToastUtil
import com.open.netacc.App

import java.io.File

import org.json.JSONObject

class GlobalDownloadSupport private constructor() : IGlobalDownloadSupport {

    /**
     * Sent unchanged as expose_banner_order with every load event; nothing in this class changes
     * it, so callers set it before the event fires.
     */
    var exposeOrder = 1

    /**
     * Created on the first register call and changed only inside UI-thread blocks, while
     * checkDownloadPoolState reads it from an IO thread.
     */
    private var downloadPoolListener :MutableList<OnDownloadPoolChange>? = null

    /**
     * Observers keyed by package name. A list is created on the calling thread, but observers are
     * added and removed inside posted UI blocks, so a registration takes effect only once that
     * block runs.
     */
    private val downloadListenerObservers = HashMap<String , MutableList<DownloadCallBackSupport>>()

    /**
     * Must be set through initContext before any other call. download casts it to FragmentActivity
     * when the install permission is missing, and shows its progress dialog only when it is an
     * Activity.
     */
    lateinit var context:Context

    /**
     * Package names from the previous vpnConnectedChange payload; diff compares the new keys
     * against this set and then replaces it.
     */
    var vpnInfoBeforeChange = HashSet<String>()

    /**
     * One instance shared by every accelerate call, each of which configures it again for its own
     * package.
     */
    private var accViewModel = AccelerateSupport()

    companion object{
        const val TAG = "GlobalDownloadSupport"
        private var sInstance: GlobalDownloadSupport? = null
        // Assigned only on the first getInstance call; reading it earlier throws
        // UninitializedPropertyAccessException.
        lateinit var downloadManager: DownManager

        @JvmStatic
        fun getInstance(context: Context): GlobalDownloadSupport {
            // Only the first caller's context reaches DownloadManager.getInstance; contexts passed
            // later are ignored here and must be supplied through initContext.
            if (sInstance == null) {
                sInstance = GlobalDownloadSupport()
                downloadManager = DownloadManager.getInstance(context)

                // The contains check keeps the instance from appearing twice in App.downReceiver.
                if(!App.downReceiver.contains(sInstance as GameDecorate.DownHandle?)){
                    App.downReceiver.add(sInstance as GameDecorate.DownHandle?)
                }
            }
            return sInstance as GlobalDownloadSupport
        }
    }

    /**
     * Returns this so calls can be chained, e.g.
     * getInstance(ctx).initContext(activity).download(pkg).
     */
    override fun initContext(context: Context): IGlobalDownloadSupport {
        this.context = context
        return this
    }

    /**
     * Starts or resumes the download for a package. On API 30 and later, if this app may not
     * install unknown apps, it only shows a dialog leading to that setting and returns. Otherwise
     * it shows a progress dialog when context is an Activity and does the rest on an IO thread: it
     * drops stale task ids, then either restarts the remaining tasks or fetches download configs
     * and queues one task per config.
     */
    override fun download(pkgName: String) {
        if (Build.VERSION.SDK_INT >= 30){
            if (!context.packageManager.canRequestPackageInstalls()){
                // This path requires context to be a FragmentActivity for the cast to succeed.
                val dialog = ConfirmDialog((context as FragmentActivity).supportFragmentManager)
                // Falls back to the app_name resource when GameUtil returns null.
                var appName = GameUtil.getAppName(context)
                if(appName == null){
                    appName = context.resources.getString(R.string.app_name)
                }
                dialog.setCancelAutoDismiss(true)
                        .setConfirmText(context.resources.getString(R.string.enabled))
                        .setText(
                                String.format(
                                        context.resources.getString(R.string.install_unknown_permission),
                                        appName
                                )
                        )
                        .setOnConfirm {
                            it.dismiss()
                            // Opens the unknown-sources setting for this app's own package;
                            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is
                            // not an Activity.
                            val intent = Intent(
                                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    Uri.parse("package:${context.packageName}")
                            )
                            intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        }
                        .show()
                return
            }
        }
        // Made on the calling thread with the current resource configuration; the IO block below
        // uses it for toasts, config requests and GameInfo updates.
        val configContext = context.createConfigurationContext(context.resources.configuration)
        var dialog: CustomPsDialog? = null
        if (context is Activity) {
            dialog = CustomPsDialog(context)
            dialog.setCancelable(true)
            dialog.show(context.resources.getString(R.string.requesting))
        }
        ThreadPool.io {
            val gameInfo = getGameInfo(pkgName)
            // Task ids already recorded for this package. Ids with no entry in
            // downloadManager.downLoadMap are removed first, so only live tasks are restarted.
            val idSet = App.getIdSet(pkgName)

            // 清除已经被删除的下载任务
            val iterator = idSet.iterator()
            while(iterator.hasNext()){
                val id = iterator.next()
                if(downloadManager.downLoadMap[id] == null){
                    iterator.remove()
                }
            }

            // Example: ids {a, b} where only b is still in downLoadMap become {b}, so the else
            // branch restarts b alone; configs are fetched only when no id survives.
            if(idSet.isEmpty()){
                var downConfigs = GameInfoUtil.getDownloadConfig(configContext, pkgName)
                // A null result means the config request failed, as the log says; an empty list
                // means no usable download info. Both show a toast, close the dialog and end the
                // IO work.
                if(downConfigs == null){
                    ThreadPool.ui {
                        ToastUtil.showToast(configContext, R.string.prompt_net_error_empty)
                        dialog?.dismiss()
                    }
                    Log.d(TAG, "GlobalDownloadSupport/download,request download info:connect server failed")
                    return@io
                }
                if(downConfigs!!.isEmpty()){
                    ThreadPool.ui {
                        Toast.makeText(configContext, R.string.download_info_error, Toast.LENGTH_SHORT).show()
                        dialog?.dismiss()
                    }
                    return@io
                }

                for(config in downConfigs!!){
                    // Split packages are skipped with a toast. If every config is split, no task
                    // is created and only the dialog is closed.
                    if(config.isMulti){ //分包
                        ToastUtil.showToast(context, context.getString(R.string.not_support_xpak_yet))
                        continue
                    }
                    // A newer server version becomes the update target, and GameInfo is written
                    // only when the stored value differs. Example: versionCode 10, config.ver 12
                    // and updateVersionCode 11 store 12; config.ver 10 changes nothing.
                    if(config.ver > gameInfo.versionCode){
                        if(config.ver != gameInfo.updateVersionCode){
                            gameInfo.updateVersionCode = config.ver
                            gameInfo.update(configContext)
                        }
                    }
                    val downBean = DownBean(config)
                    // The id is recorded before the branch, so it is kept whether the apk already
                    // exists or a download is queued.
                    idSet.add(downBean.getIndentification())
                    // An apk already on disk skips the network and goes straight to
                    // GameDecorate.handleCompleted.
                    if (config.apkExist(configContext)) {
                        GameDecorate.handleCompleted(
                                configContext,
                                config,
                                downBean.getIndentification(),
                                false
                        )
                    } else {
                        DownloadManager.getInstance(configContext).downLoad(downBean)
                        gameInfo.update(configContext)
                    }
                }
            }else{
                // Live tasks are restarted by id without fetching configs again.
                for(key in idSet){
                    DownloadManager.getInstance(configContext).startDownLoad(key)
                }
            }
            // Reached on every path that did not return early, including when all configs were
            // skipped.
            ThreadPool.ui {
                dialog?.dismiss()
            }

        }
    }

    /**
     * Pauses each task id recorded for the package; GameInfo is not changed here.
     */
    override fun pause(pkgName: String) {
        for (key in App.getIdSet(pkgName)) {
            DownloadManager.getInstance(context).pause(key)
        }
    }

    /**
     * Resets the package's GameInfo to state 0 with zero position and speed, pauses and removes
     * each task, clears the id set, deletes the partial file and its DownDao row, then refreshes
     * the pool and calls whenDelete on the package's observers.
     */
    override fun deleteDownload(pkgName: String) {
        val gameInfo = getGameInfo(pkgName)
        LogUtil.i(TAG, "delete download : $pkgName")
        gameInfo.setDownState(0)
        gameInfo.currentPosition = 0L
        gameInfo.speed = 0L
        Speed.speedMap.remove(pkgName)
        val set = App.getIdSet(pkgName)
        val iterator = set.iterator()
        val manager = DownloadManager.getInstance(context)
        while (iterator.hasNext()) {
            val key = iterator.next()
            manager.pause(key)
            manager.remove(key)
        }
        set.clear()

        // The DownDao row and the file are deleted only when downPath is not empty.
        if(!TextUtils.isEmpty(gameInfo.downPath)){
            DownDao.getInstance(context).delete(gameInfo.downPath)
            FileUtil.deleteFile(gameInfo.downPath)
        }
        val downloadListenerObserver = downloadListenerObservers[pkgName]

        // The refresh runs on an IO thread, so pool listeners may hear of the change after the
        // whenDelete calls below.
        checkDownloadPoolState(false)

        if (downloadListenerObserver != null) {
            for (listener in downloadListenerObserver) {
                listener.whenDelete(gameInfo)
            }
        }
    }

    /**
     * Blank package names are ignored entirely: no observer is kept and nothing is stored in
     * GlobalGameInfoManager.
     */
    override fun registerDownloadCallBack(info: GameInfo, observer: DownloadCallBackSupport) {
        if (!TextUtils.isEmpty(info.packageName)) {
            var observers = downloadListenerObservers[info.packageName]
            if (observers == null) {
                observers = ArrayList()
                downloadListenerObservers[info.packageName] = observers
            }
            // Copied to a val so the UI block holds a non-null list; the contains check makes
            // registering the same observer twice a no-op.
            val obs = observers
            ThreadPool.ui {
                if (!obs.contains(observer)) {
                    obs.add(observer)
                }
            }

            // Runs before the posted add, so the GameInfo is stored at once while the observer
            // joins later on the UI thread.
            GlobalGameInfoManager.addGameInfo(info.packageName, info)
        }
    }

    /**
     * The list is looked up now but changed on the UI thread; a package that was never registered
     * has no list, and nothing happens.
     */
    override fun unRegisterDownloadCallBack(info: GameInfo, observer: DownloadCallBackSupport) {
        if (!TextUtils.isEmpty(info.packageName)) {
            val observers = downloadListenerObservers[info.packageName]
            ThreadPool.ui {
                if (observers != null) {
                    if (observers.contains(observer)) {
                        observers.remove(observer)
                    }
                }
            }
        }
    }

    /**
     * Adds the listener in a posted UI block, then asks for a refresh that also includes games
     * from the database.
     */
    override fun registerDownloadPoolChangeListener(observer: OnDownloadPoolChange) {
        if (downloadPoolListener == null) {
            downloadPoolListener = ArrayList()
        }
        ThreadPool.ui {
            if (downloadPoolListener?.contains(observer) != true) {
                downloadPoolListener!!.add(observer)
            }
        }
        checkDownloadPoolState(true)
    }

    /**
     * Removal is posted to the UI thread; a refresh that is already running checks membership
     * again just before each call.
     */
    override fun unRegisterDownloadPoolChangeListener(observer: OnDownloadPoolChange) {
        if (downloadPoolListener == null) {
            downloadPoolListener = ArrayList()
        }
        ThreadPool.ui {
            if (downloadPoolListener != null) {
                if (downloadPoolListener!!.contains(observer)) {
                    downloadPoolListener!!.remove(observer)
                }
            }
        }
    }

    /**
     * Running-download event: sets state 1, calls goOn on the observers, refreshes the pool and
     * reports downloadState 1, which stores the start time.
     */
    override fun goOn(packageName: String , `object`: JSONObject?) {
        LogUtil.i(TAG , "download goOn: $packageName")
        val gameInfo = getGameInfo(packageName)
        gameInfo.setDownState(1)
        val downloadListenerObserver = downloadListenerObservers[packageName]
        if (downloadListenerObserver != null){
            for (listener in downloadListenerObserver){
                listener.goOn(gameInfo)
            }
        }
        checkDownloadPoolState(false)
        reportBiLoadEvent(packageName, 1)
    }

    /**
     * A package already at state 0 is ignored. deleteDownload sets that state before pausing its
     * tasks, so a pause event for it leaves the state at 0. Otherwise the state becomes 2, speed
     * drops to 0, observers are told and the pool is refreshed.
     */
    override fun pause(packageName: String , `object`: JSONObject?){
        val gameInfo = getGameInfo(packageName)
        if(gameInfo.downState == 0){
            return
        }
        LogUtil.i(TAG , "download pause: $packageName")
        gameInfo.setDownState(2)
        gameInfo.speed = 0
        val downloadListenerObserver = downloadListenerObservers[packageName]
        if (downloadListenerObserver != null){
            for (listener in downloadListenerObserver){
                listener.pause(gameInfo)
            }
        }
        checkDownloadPoolState(false)
    }

    /**
     * Completion: sets state 6, notifies observers, drops the package from the install-tips set,
     * refreshes the pool and reports downloadState 2, which works out the duration.
     */
    override fun completed(packageName: String , `object`: JSONObject?){
        LogUtil.i(TAG , "download complete: $packageName")
        val gameInfo = getGameInfo(packageName)
        gameInfo.setDownState(6)
        val downloadListenerObserver = downloadListenerObservers[packageName]
        if (downloadListenerObserver != null){
            for (listener in downloadListenerObserver){
                listener.completed(gameInfo)
            }
        }
        val sp = SpUtils.getInstance(context, "sp_download_tips")
        // The set is written back only when the package was in it.
        val pkgs = sp.getSet("sp_key_download_tips_install", HashSet<String>())
        if (pkgs.contains(packageName)) {
            pkgs.remove(packageName)
            sp.putSet("sp_key_download_tips_install", pkgs)
        }
        checkDownloadPoolState(false)
        reportBiLoadEvent(packageName, 2)
    }

    /**
     * Notifies the pool listeners with the package names in the download manager,
     * optionally adding the games stored in the database.
     */
    private fun checkDownloadPoolState(checkDb: Boolean = false) {
        // Runs on an IO thread. Names come from the download manager and, when checkDb is true,
        // also from repository entries of type 3, so listeners can receive games that have no
        // active task.
        ThreadPool.io {
            val allPackageNameInDownManager = getAllPackageNameInDownManager(downloadManager)
            LogUtil.i(TAG, "checkDownloadPoolState need check db:$checkDb")
            if (checkDb) {
                for (info in MyGameRepository.Builder().setType(3).build(context)) {
                    allPackageNameInDownManager.add(info.packageName)
                }
            }
            if (downloadPoolListener != null) {
                // iterate over a copy; a listener may have been removed meanwhile
                val list = ArrayList<OnDownloadPoolChange>()
                list.addAll(downloadPoolListener!!)
                for (change in list) {
                    if (downloadPoolListener!!.contains(change)) {
                        change.onChanged(allPackageNameInDownManager)
                    }
                }
            }
        }
    }

    /**
     * Error event: sets state 3, notifies observers, refreshes the pool and reports downloadState
     * 3, which discards the stored start time without a duration.
     */
    override fun whenError(packageName: String , `object`: JSONObject?){
        LogUtil.i(TAG , "download error: $packageName")
        val gameInfo = getGameInfo(packageName)
        gameInfo.setDownState(3)
        val downloadListenerObserver = downloadListenerObservers[packageName]
        if (downloadListenerObserver != null){
            for (listener in downloadListenerObserver){
                listener.whenError(gameInfo)
            }
        }
        checkDownloadPoolState(false)
        reportBiLoadEvent(packageName, 3)
    }

    /**
     * Sets state 5 and notifies observers; unlike goOn, pause, completed and whenError, it neither
     * refreshes the pool nor reports an event.
     */
    override fun checkObb(packageName: String , `object`: JSONObject?){
        LogUtil.i(TAG , "download check obb: $packageName")
        val gameInfo = getGameInfo(packageName)
        gameInfo.setDownState(5)
        val downloadListenerObserver = downloadListenerObservers[packageName]
        if (downloadListenerObserver != null){
            for (listener in downloadListenerObserver){
                listener.checkObb(gameInfo)
            }
        }
    }

    /**
     * Sets state 8 and notifies observers, with no pool refresh and no report.
     */
    override fun checkMD5(packageName: String ) {
        LogUtil.i(TAG , "download check md5: $packageName")
        val gameInfo = getGameInfo(packageName)
        gameInfo.setDownState(8)
        val downloadListenerObserver = downloadListenerObservers[packageName]
        if (downloadListenerObserver != null){
            for (listener in downloadListenerObserver){
                listener.checkMD5(gameInfo)
            }
        }
    }

    /**
     * Stores position, size and the speed field of data (0 when absent) in GameInfo before
     * notifying, so observers and the progress log read the new values. No pool refresh or report
     * happens here.
     */
    override fun notifyProgressChange(packageName: String , currentPosition: Long , size: Long , data: JSONObject) {
        val gameInfo = getGameInfo(packageName)
        gameInfo.currentPosition = currentPosition
        gameInfo.speed = data.optLong("speed" , 0);

        gameInfo.size = size
        LogUtil.i(TAG , "download notify progress: $packageName|${gameInfo.progress}")
        val downloadListenerObserver = downloadListenerObservers[packageName]
        if (downloadListenerObserver != null){
            for (listener in downloadListenerObserver){
                listener.notifyProgressChange(gameInfo)
            }
        }
    }

    /**
     * Every method here reads and changes GameInfo through this lookup, which needs context to be
     * set.
     */
    override fun getGameInfo(pkgName: String): GameInfo {
        return GlobalGameInfoManager.getGameInfo(context, pkgName)
    }

    /**
     * Removes the package from the install-tips set, calls setInstalled and notifies observers.
     * Then, on an IO thread, it requests update info; for each non-split entry newer than the
     * installed versionCode it records the update target and deletes a cached apk of the wrong
     * version, and the packages found are passed to appUpdate on the UI thread.
     */
    override fun installed(packageName: String?) {
        if(packageName.isNullOrEmpty()){
            return
        }
        LogUtil.i(TAG, "app installed : $packageName")
        val sp = SpUtils.getInstance(context, "sp_download_tips")
        val pkgs = sp.getSet("sp_key_download_tips_install", HashSet<String>())
        if (pkgs.contains(packageName)) {
            pkgs.remove(packageName)
            sp.putSet("sp_key_download_tips_install", pkgs)
        }
        val downloadListenerObservers = downloadListenerObservers[packageName]

        val gameInfo = getGameInfo(packageName)
        gameInfo.setInstalled(context, false)
        if (downloadListenerObservers != null){
            for (listener in downloadListenerObservers){
                listener.installed(packageName)
            }
        }

        ThreadPool.io {
            val list = arrayListOf<GameInfo>()
            val updatePkgs = ArrayList<String>()
            list.add(gameInfo)
            // A null result is logged as a failed request and ends the IO work; the install report
            // below still goes out, because it runs outside this block.
            var updateInfos = GameInfoUtil.QueryDownloadInfoBuild()
                .setUpdateInfos(context, list)
                .buildToDownInfo(context)

            if (updateInfos == null) {
                Log.d(TAG, "GlobalDownloadSupport/installed,request update info:connect server failed")
                return@io
            }
            for (updateInfo in updateInfos) {
                if (!updateInfo.isMulti) {  //分包不进行备注
                    if (updateInfo.ver > gameInfo.versionCode) {
                        gameInfo.updateVersionCode = updateInfo.ver
                        gameInfo.update(context)
                        updatePkgs.add(updateInfo.packageName)

                        //删除版本不符的已下载安装包
                        val apkPath = GameInfoUtil.getApkCachePath(context, gameInfo.packageName)
                        // Example: installed 10, update 12. A cached apk of version 11 is deleted,
                        // while one of version 12 is kept.
                        if (File(apkPath).exists() && AppInfoUtils.getApplicationByPath(
                                context,
                                apkPath
                            ).versionCode != gameInfo.updateVersionCode
                        ) {
                            FileUtil.deleteFile(apkPath)
                        }
                    }
                }
            }
            ThreadPool.ui {
                if (updatePkgs.isNotEmpty()) {
                    appUpdate(updatePkgs)
                }
            }
        }
        // Reported right away on the calling thread, before the update query finishes.
        reportBiLoadEvent(packageName, 4)
    }

    /**
     * Null or empty names are ignored; otherwise calls setInstalled and notifies unInstalled
     * observers, with no update check, pool refresh or report.
     */
    override fun unInstalled(packageName: String?) {
        if(packageName.isNullOrEmpty()){
            return
        }
        LogUtil.i(TAG, "app unInstalled : $packageName")
        val downloadListenerObservers = downloadListenerObservers[packageName]

        val gameInfo = getGameInfo(packageName)
        gameInfo.setInstalled(context, false)

        if (downloadListenerObservers != null) {
            for (listener in downloadListenerObservers) {
                listener.unInstalled(packageName)
            }
        }
    }

    /**
     * Each package whose VPN state changed, as found by diff, gets setInstalled and a
     * vpnConnectionChanged call to its observers.
     */
    override fun vpnConnectedChange(`object`: JSONObject?) {
        val changedPackage = diff(`object`)
        LogUtil.i(TAG, "vpn connection changed : ${changedPackage.joinToString("|")}")
        for(packageName in changedPackage){
            val downloadListenerObservers = downloadListenerObservers[packageName]
            val gameInfo = getGameInfo(packageName)
            gameInfo.setInstalled(context, false)

            if (downloadListenerObservers != null) {
                for (listener in downloadListenerObservers){
                    listener.vpnConnectionChanged(packageName)
                }
            }
        }
    }

    /**
     * 获取改变的数据
     */
    private fun diff(`object`: JSONObject?): Set<String> {
        // A null or empty payload means every previously connected package has changed: a copy of
        // the old set is returned and the field is cleared.
        if (`object` == null || `object`.length() == 0) {

            return HashSet<String>(vpnInfoBeforeChange).apply {
                vpnInfoBeforeChange.clear()
            }
        }
        val keys = `object`.keys()
        val before = HashSet<String>().apply {
            while (keys.hasNext()) {
                val key = keys.next()
                add(key)
            }
        }
        // 有变化的数据：只存在于其中一个集合中的包名
        val changePackage = before.intersect(vpnInfoBeforeChange)     // 两个共有的数据
        val disconnect = vpnInfoBeforeChange - changePackage           // 只存在beforeChangeLocal，即断开了连接
        val connect = before - changePackage                   // 只存在beforeChange，即连接了

        vpnInfoBeforeChange = before
        return disconnect + connect
    }

    /**
     * An empty list does nothing. Otherwise the pool is refreshed including database games, then
     * appUpdate is called on each package's observers.
     */
    override fun appUpdate(pkgs: List<String?>) {
        if(pkgs.isNotEmpty()){
            LogUtil.i(TAG, "app need update:${pkgs.joinToString("|")}")
            checkDownloadPoolState(true)
            for(updatePackage in pkgs){
                val downloadListenerObservers = downloadListenerObservers[updatePackage]
                if (downloadListenerObservers != null) {
                    for (listener in downloadListenerObservers){
                        listener.appUpdate(updatePackage!!)
                    }
                }
            }
        }
    }

    /**
     * Calls configAntiAddictionAndRealName on the shared AccelerateSupport with the package,
     * activity and callback, then accelerate on the result.
     */
    override fun accelerate(
        pkgName: String,
        activity: FragmentActivity,
        callback: ((isStart: Boolean) -> Unit)?
    ) {
        LogUtil.i(TAG, "app acc:$pkgName")
        accViewModel.configAntiAddictionAndRealName(pkgName, activity, callback).accelerate()
    }

    /**
     * Reports a load event; downloadState: 1 started, 2 completed, 3 failed, 4 installed.
     */
    private fun reportBiLoadEvent(pkgName:String, downloadState:Int) {
        // Start times are kept in the download_info preferences under download_pkg_ followed by
        // the package name.
        var isStart = ""
        var isSucceed = ""
        //下载开始/下载完成/下载失败/已安装 记录开始、结束时间
        val spUtils = SpUtils.getInstance(context, "download_info")
        // Chosen by whether the package is installed when the event is reported, so a download for
        // an app that is already installed is labelled as an update.
        val isUpdate = if (AppInfoUtils.IsInstall(context, pkgName)) {
            "更新"
        } else {
            "下载"
        }
        var duration = 0L
        val currentSituation = when (downloadState) {
            1 -> {
                isStart = "是"
                isSucceed = "否"
                spUtils.commitLong("download_pkg_" + pkgName, System.currentTimeMillis())
                isUpdate
            }
            2 -> {
                isStart = "否"
                isSucceed = "是"
                val startTime = spUtils.getLong("download_pkg_" + pkgName, 0)
                // Example: a start stored at 1000 ms and completion at 61000 ms give a duration of
                // 60000; with no stored start the duration is 0.
                duration = if (startTime != 0L) {
                    System.currentTimeMillis() - startTime
                } else {
                    0
                }
                // Removed on completion and on failure, so the next start records a fresh time.
                spUtils.remove("download_pkg_" + pkgName)
                isUpdate
            }
            3 -> {
                isStart = "否"
                isSucceed = "否"
                spUtils.remove("download_pkg_" + pkgName)
                isUpdate
            }
            // Install leaves any stored start time in place and reports a duration of 0.
            4 -> {
                isStart = "否"
                isSucceed = "是"
                "安装"
            }
            else -> {
                ""
            }
        }
        val gameInfo = getGameInfo(pkgName)
        val gameVersionCode = gameInfo.versionCode
        val map = HashMap<String, String>()
        map["game_packagename"] = gameInfo.packageName
        map["game_version"] = gameInfo.versionCode.toString()
        map["current_situation"] = currentSituation
        map["is_start"] = isStart
        map["is_succeed"] = isSucceed
        map["duration"] =
            duration.toString()
        map["expose_banner_order"] = exposeOrder.toString()
        BiAction.reportLoadEvent(map)
    }
}
