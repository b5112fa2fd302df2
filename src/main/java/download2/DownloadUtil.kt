/*
 * Turns a server DownloadResponse into per-file GameDownInfo download tasks, including
 * base-plus-split APK sets. It measures progress and checks completion by reading back saved
 * download beans or file sizes, and validates APKs by MD5. installSplitApks posts a loading
 * dialog, streams every APK in a directory into one PackageInstaller session, commits it to an
 * install service and posts the dismissal. The single progressDialog field is shared state,
 * created and cleared only inside tasks posted through ThreadPool.mainThread.
 */
package download2

import android.annotation.TargetApi
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import app.dialog.LoadingDialog
import app.download2.GameDecorator.GameDownInfo
import app.download5.GlobalDownloadSupport
import app.log.Logger
import app.util.ActivityUtil
import app.util.GameInfoUtil
import com.mibelor.na.R
import com.galtenor.kxqp.download.bean.DefaultApkSource
import com.galtenor.kxqp.download.bean.DownloadResponse
import com.galtenor.kxqp.download.bean.FileDescriptor
import com.galtenor.kxqp.download.bean.NormalFileDescriptor
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.util.FileUtil
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

object DownloadUtil {

    /**
     * Holds at most one loading dialog at a time; showProgressDialog fills it and
     * dismissProgressDialog sets it back to null.
     */
    private var progressDialog: LoadingDialog? = null

    /**
     * Returns false for a null path. When a saved bean exists and is valid, the file's MD5 must
     * equal its checkData; without a valid bean the hash is skipped and the path only has to exist
     * as a regular file.
     */
    fun isLocalApkValid(context: Context, apkPath: String?): Boolean {
        if (apkPath == null) {
            return false
        }
        val bean = GameInfoUtil.loadDownloadBean(context, apkPath)
        if (bean?.isValid == true) {
            val md5 = FileUtil.computeFileMd5(apkPath)
            if (!TextUtils.equals(md5, bean.downInfo.checkData)) {
                return false
            }
        }
        val file = File(apkPath)
        return file.isFile && file.exists()
    }

    /**
     *
     * split apk
     */
    @JvmStatic
    fun createDownloadTasks(response: DownloadResponse, context: Context): ArrayList<GameDownInfo> {
        val list = ArrayList<GameDownInfo>()
        // A value of 1 selects the split layout: one base task plus one task per split, all with
        // isSfc true. Any other value yields a single non-split task.
        if (response.IsMulitApk == 1) {
            // A missing mulit_apk or BASE, or a base length of 0, returns an empty list, so splits
            // are never queued without a base.
            val base = response.mulit_apk?.BASE ?: return list
            base.apply {
                if (length == 0L) {
                    return list
                }
                val downInfo = GameDownInfo().apply {
                    isSfc = true
                }
                val path = GameInfoUtil.getBaseApkPath(context, response.pkg)
                downInfo.initialize(response.pkg, length, md5,
                    url, response.ver, path)
                if (response.ishas == 1) {
                    downInfo.isHas = true
                }
                list.add(downInfo)
            }

            response.mulit_apk?.multi?.forEach {
                if (it != null) {
                    val downInfo = GameDownInfo().apply {
                        isSfc = true
                    }
                    val cacheDir = GameInfoUtil.getGameCacheDir(context,
                        response.pkg)
                    // The name is appended straight onto cacheDir, so the dir string has to end in
                    // a separator. Without one, the file would land beside the dir and isInsideDir
                    // would reject every split.
                    val path = "${cacheDir}split_${it.name}.apk"
                    // A split name containing separators and ".." segments can resolve above the
                    // cache dir. Such a split is logged and skipped alone, and the remaining
                    // splits are still queued.
                    if (!isInsideDir(cacheDir, path)) {
                        Logger.d("DownloadUtil",
                            "createDownloadTasks, skip split outside cache dir: ${it.name}")
                        return@forEach
                    }
                    downInfo.initialize(response.pkg, it.length, it.md5,
                        it.url, response.ver, path)
                    if (response.ishas == 1) {
                        downInfo.isHas = true
                    }
                    list.add(downInfo)
                }
            }
        } else {
            val downInfo = GameDownInfo().apply {
                isSfc = false
            }
            val path = GameInfoUtil.getBaseApkPath(context, response.pkg)
            downInfo.initialize(response.pkg, response.length, response.md5,
                response.url, response.ver, path)
            if (response.ishas == 1) {
                downInfo.isHas = true
            }
            list.add(downInfo)
        }
        return list
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before the prefix test. Appending the
     * separator keeps "/x/cache2/a" from matching base "/x/cache", and the dir itself does not
     * count as inside. An IOException counts as outside.
     */
    private fun isInsideDir(dir: String, path: String): Boolean {
        return try {
            val base = File(dir).canonicalFile
            val target = File(path).canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Uses a 1 MiB buffer and stops at the first non-positive read. Neither stream is flushed or
     * closed here; the callers own both.
     */
    fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
        val buffer = ByteArray(1024 * 1024)
        var bytesRead: Int
        while (true) {
            bytesRead = inputStream.read(buffer)
            if (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead)
            } else {
                break
            }
        }
    }

    @JvmStatic
    fun deleteApkFiles(context: Context, gamePkg: String) {
        // Removes only base.apk and split_*.apk from the game's cache dir; other files stay. A
        // missing dir makes listFiles return null, so nothing happens.
        val dir = GameInfoUtil.getGameCacheDir(context, gamePkg)
        File(dir).listFiles()?.forEach {
            if (it.name!!.endsWith(".apk")) {
                when {
                    it.name == "base.apk" -> FileUtil.deleteFile(it.absolutePath)
                    it.name!!.startsWith("split_") -> FileUtil.deleteFile(it.absolutePath)
                }
            }
        }
    }

    @JvmStatic
    fun getCurrentDownloadLength(context: Context, gameInfo: GameInfo): Long {
        var length = 0L
        if (gameInfo.downPathList.isNullOrEmpty() && gameInfo.downPath.isNullOrEmpty()) {
            return length
        }
        // An OBB download forces the single-path branch even when downPathList is filled; a
        // missing bean there leaves 0.
        if (gameInfo.downPathList.isNullOrEmpty() || gameInfo.isDownloadObb) {
            val downBean = GameInfoUtil.loadDownloadBean(context, gameInfo.downPath)
            downBean?.apply {
                length = completedSize
            }
        } else {
            // Each path adds its bean's completedSize, or the file length if it has no bean, or
            // nothing if the file is missing. For example, a bean at 300 plus a bean-less 200-byte
            // file plus a missing path gives 500.
            gameInfo.downPathList.forEach { filePath ->
                val downBean = GameInfoUtil.loadDownloadBean(context, filePath)
                var currPos = 0L
                Logger.d("DownloadUtil",
                    "getCurrentDownloadLength, filPath: $filePath, downBean: $downBean, currPos: ${downBean?.completedSize}")
                downBean?.apply {
                    currPos = completedSize
                } ?: run {
                    val file = File(filePath)
                    if (!file.exists()) {
                        return@forEach
                    }
                    currPos = file.length()
                }
                length += currPos
            }
            Logger.d("DownloadUtil", "getCurrentDownloadLength, length=$length")
        }
        return length
    }

    /**
     * split apk
     */
    @JvmStatic
    fun getTotalDownloadLength(context: Context, gameInfo: GameInfo): Long {
        var length = 0L
        if (gameInfo.downPathList.isNullOrEmpty() && gameInfo.downPath.isNullOrEmpty()) {
            return length
        }
        // Mirrors getCurrentDownloadLength path for path, with the same fallbacks. A bean-less
        // file therefore adds its length to both sums and reads as fully done in any ratio of the
        // two.
        if (gameInfo.downPathList.isNullOrEmpty() || gameInfo.isDownloadObb) {
            val downBean = GameInfoUtil.loadDownloadBean(context, gameInfo.downPath)
            downBean?.apply {
                length = downBean.downInfo?.size ?: 0
            }
        } else {
            gameInfo.downPathList.forEach { filePath ->
                val downBean = GameInfoUtil.loadDownloadBean(context, filePath)
                var total = 0L
                Logger.d("DownloadUtil",
                    "getTotalDownloadLength, filPath: $filePath, downBean: $downBean, size: ${downBean?.downInfo?.size}")
                downBean?.apply {
                    total = downInfo.size
                } ?: run {
                    val file = File(filePath)
                    if (!file.exists()) {
                        return@forEach
                    }
                    total = file.length()
                }
                length += total
            }
            Logger.d("DownloadUtil", "getTotalDownloadLength, length=$length")
        }
        return length
    }

    @JvmStatic
    fun hasDownloadPath(gameInfo: GameInfo): Boolean {
        return gameInfo.downPath.isNullOrEmpty().not() ||
                gameInfo.downPathList.isNullOrEmpty().not()
    }

    @JvmStatic
    fun isDownloadComplete(context: Context, gameInfo: GameInfo): Boolean {
        // The base APK must pass first. Then downPath alone (when the list is null or empty) or
        // every entry of downPathList must pass; a single failing entry makes count fall short of
        // size.
        var result = false
        val basePath = GameInfoUtil.getBaseApkPath(context, gameInfo.packageName)
        if (isLocalApkValid(context, basePath)) {
            if (gameInfo.downPathList.isNullOrEmpty()) {
                result = isLocalApkValid(context, gameInfo.downPath)
            } else {
                var count = 0
                gameInfo.downPathList.forEach {
                    if (isLocalApkValid(context, it)) {
                        count++
                    }
                }
                if (count == gameInfo.downPathList.size) {
                    result = true
                }
            }
        }
        return result
    }

    @JvmStatic
    fun hasSplitApks(context: Context, gamePkg: String): Boolean {
        val dir = GameInfoUtil.getGameCacheDir(context, gamePkg)
        File(dir).listFiles()?.forEach {
            if (it.name!!.endsWith(".apk")) {
                if (it.name!!.startsWith("split_")) {
                    return true
                }
            }
        }
        return false
    }

    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        // Clearing the field makes the next show build a fresh dialog instead of returning early
        // on a dismissed one.
        progressDialog = null
    }

    fun dismissProgressDialogAsync() {
        // The null check and the dismiss both run on the main thread, after any pending show task.
        ThreadPool.mainThread {
            if (progressDialog != null) {
                dismissProgressDialog()
            }
        }
    }

    /**
     * Writes every .apk file in [apkDirPath] into one PackageInstaller session and commits it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @JvmStatic
    fun installSplitApks(context: Context, apkDirPath: String, pkg: String) {
        Logger.d("DownloadUtil", "install split apk  $apkDirPath, pkg = $pkg")
        showProgressDialogAsync(context)
        // The listing is not recursive and its order is not fixed. A missing or APK-free dir
        // creates no session and only posts the dismissal.
        val apkFiles = File(apkDirPath).listFiles()
        val apkPathList = mutableListOf<String>()
        apkFiles?.forEach { file ->
            if (file.isFile && file.absolutePath.endsWith(".apk")) {
                apkPathList.add(file.absolutePath)
            }
        }
        if (apkPathList.size > 0) {
            var session: PackageInstaller.Session? = null
            try {
                val packageInstaller = context.packageManager.packageInstaller
                val params = PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL)
                params.setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO)
                val sessionId = packageInstaller.createSession(params)
                Logger.d("DownloadUtil", "installSplitApk sessionID:$sessionId")
                session = packageInstaller.openSession(sessionId)
                val list = arrayListOf<FileDescriptor>().apply {
                    apkPathList.forEach {
                        add(NormalFileDescriptor(File(it)))
                    }
                }
                val apkSource = DefaultApkSource(list)
                while (apkSource.nextApk()) {
                    Logger.d("DownloadUtil",
                        "installSplitApk app = ${apkSource.getApkName()}, lenth = ${apkSource.getApkLength()}")
                    // Each APK is written under its own name with its declared length. The fsync
                    // makes sure the bytes are on disk before commit, and use closes both streams
                    // even on failure.
                    apkSource.openApkInputStream().use { input ->
                        session.openWrite(
                            apkSource.getApkName(),
                            0,
                            apkSource.getApkLength()
                        ).use { out ->
                            copyStream(input, out)
                            Logger.d("DownloadUtil",
                                "installSplitApk after app = ${apkSource.getApkName()}, lenth = ${apkSource.getApkLength()}")
                            session.fsync(out)
                        }
                    }
                }
                Logger.d("DownloadUtil", "installSplitApk to launch install")
                val intent = Intent().apply {
                    action = "com.mibelor.na.action.install_splits_status"
                    component = ComponentName(context.packageName,
                        "com.galtenor.kxqp.download.service.InstallService")
                }
                // FLAG_MUTABLE lets the installer add its status extras to this intent. The fixed
                // request code 0 means each install reuses the same PendingIntent.
                val pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_MUTABLE)
                // commit returns at once and the outcome reaches InstallService later, so the
                // dialog is dismissed before the install itself finishes.
                session.commit(pendingIntent.intentSender)
            } catch (e: Exception) {
                // The error is handled on the main thread because it may show a Toast. Abandoning
                // discards the partial writes, and finally closes the session in every case. If
                // createSession throws, session is still null and both calls are skipped.
                ThreadPool.mainThread {
                    handleInstallError(e, context, pkg)
                }
                session?.abandon()
            } finally {
                session?.close()
            }
            dismissProgressDialogAsync()
        } else {
            dismissProgressDialogAsync()
        }
    }

    /**
     * An IOException whose message contains "allocate", in any case, is reported by broadcasting
     * the package name with status 6 under an action built from this app's package name. Every
     * other failure is logged and shown as an install-failed Toast.
     */
    private fun handleInstallError(e: Exception, context: Context, pkg: String) {
        val msg = e.message
        Logger.d("DownloadUtil", "install split error = $msg")
        if (e is IOException && null != msg && msg.lowercase(Locale.getDefault()).contains("allocate")) {
            "install split no storage = $msg"
            val intent = Intent().apply {
                action = "${context.packageName}_action_split_install_callback"
                putExtra("bundle", Bundle().apply {
                    putString("pkg", pkg)
                    putInt("status", 6)
                })
            }
            context.sendBroadcast(intent)
        } else {
            Log.e("DownloadUtil", "install split exception = $msg")
            Toast.makeText(context, R.string.install_failed, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns early if a dialog is already showing. The dialog is built on the context bound
     * through GlobalDownloadSupport rather than the caller's context, and nothing is created when
     * that activity is finishing.
     */
    private fun showProgressDialog(context: Context) {
        if (progressDialog?.isShowing == true) {
            return
        }
        val ctx = (GlobalDownloadSupport.getInstanceWithContext(context).bindContext(context) as GlobalDownloadSupport).context
        if (ActivityUtil.isActivityFinishing(ctx)) {
            return
        }
        progressDialog = LoadingDialog(ctx)
        progressDialog?.setMessage(context.getString(R.string.installing))
    }

    fun showProgressDialogAsync(context: Context) {
        // Posting to the main thread lets callers on any thread request the dialog, and it puts
        // this task in the same queue as the later dismissal.
        ThreadPool.mainThread {
            showProgressDialog(context)
        }
    }
}
