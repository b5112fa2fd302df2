/*
 * Applies a downloaded translation package to a game's external data folder, or clears it, and
 * reports the outcome. hanzifySetting loads the manifest from the unzip folder and the one in the
 * game folder, then asks the server for a bean on an IO coroutine. hanzifyIfReady checks the
 * preconditions and then either shows a choice dialog or moves straight to the zip, downloading it
 * first if needed. hanzify unzips the zip, checks the target files' md5s, then replaces or deletes
 * files and reports a result code. The steps pass data through the object's mutable fields, so
 * contentType, hanzifyBean and the manifests must be set before any path is built. On Android R
 * and later without scoped storage, files go through document URIs; otherwise they go through
 * java.io.File.
 */
package app.storage2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.DocumentsContract
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import account.dialog.ApiConfig
import app.api.ApiClient
import app.boot.observeKey
import app.dialog.ConfirmCheckBoxDialog
import app.dialog.HanzifyStatusDialog
import document.DocumentFinder
import app.download.DownloadModuleManager
import app.download2.HanzifyDecorate
import app.download3.DownBean
import app.download5.GameInfoCache
import app.qualavik.LiveDataBus
import app.log.Logger
import app.stats3.BiReporter
import app.util.DeviceUtils
import app.util.ZipUtil
import com.mibelor.na.R
import com.galtenor.kxqp.gs.util.GsonUtils
import com.galtenor.kxqp.gs.util.PathUtil
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.gs.util.computeMd5
import com.galtenor.kxqp.gs.util.reportDialogClick
import com.galtenor.kxqp.gs.util.reportDialogShow
import com.galtenor.kxqp.gs.util.showDataPermissionDialog
import com.galtenor.kxqp.hanzify.HanzifyParseInfo
import com.galtenor.kxqp.hanzify.RequestDataPermissionActivity
import com.galtenor.kxqp.ui.data.model.ResponseData
import com.galtenor.kxqp.ui.repository.Response
import com.galtenor.kxqp.util.FileUtil
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.user.account.data.HanzifyBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.regex.Pattern

object HanzifyManager {

    /**
     * Set by hanzifySetting on each call; nothing in this object reads it back.
     */
    private var currentActivity: FragmentActivity? = null

    /** key is packageName, true means already hanzify */
    private val enabledPackages = HashMap<String, Boolean>()
    /**
     * Returns the live map rather than a copy, so callers can change it. No code in this object
     * writes to it.
     */
    fun getEnabledPackages() = enabledPackages

    fun isHanzified(pkg: String): Boolean {
        // A missing key and a false value both count as not hanzified.
        return enabledPackages[pkg] == true
    }

    /**
     * Two device checks rule hanzify out first. Otherwise it is allowed when scoped storage is in
     * use, or when the OS is older than Android 13 whatever the storage mode.
     */
    fun canHanzify(): Boolean {
        if (DeviceUtils.isMiui()) {
            return false
        }
        if (DeviceUtils.getOsBrandType() == 1) {
            return false
        }
        return ScopedStorage.isScopedStorage() || !AndroidDataUriHelper.isAndroid13OrLater()
    }

    /**
     * A manual run for Chinese content asks the user whether to apply or clear. Every other case,
     * including automatic runs and manual clears, goes straight to the zip.
     */
    private fun hanzifyIfReady(activity: FragmentActivity, pkg: String, hanzifyBean: HanzifyBean, manual: Boolean) {
        if (!checkHanzifyPreconditions(activity, pkg, hanzifyBean, manual)) {
            return
        }
        if (manual && isChineseContent()) {
            showHanzifyDialog(activity, pkg, hanzifyBean)
        } else {
            prepareHanzifyFile(activity, pkg, hanzifyBean, manual)
        }
    }

    /**
     * The checks run in a fixed order: game update, then data permission, then resource
     * availability. A failure at any step shows a toast or a dialog and returns false, so the
     * caller stops.
     */
    private fun checkHanzifyPreconditions(
        activity: FragmentActivity, pkg: String, hanzifyBean: HanzifyBean, manual: Boolean
    ): Boolean {
        val dataBean = GameInfoCache.getGameInfo(activity, pkg)

        // Only automatic runs treat a missing zip as a reason to fetch it here. Manual runs
        // download it later, in prepareHanzifyFile.
        val needRedownload = isZipMissing(activity, pkg) && !manual

        if (dataBean.needUpdate(activity)) {
            if (manual) {
                ToastUtil.showToast(activity, R.string.hanzify_game_not_updated_manual)
            } else {
                ToastUtil.showToast(activity, R.string.hanzify_game_not_updated)
            }
            return false
        }

        // Sets the shared flag as well as gating this call. A denial opens the permission dialog,
        // and the user has to trigger hanzify again after granting.
        permissionGranted = checkPermission(activity, pkg, "")
        if (!permissionGranted) {
            return false
        }

        // Ready needs both a server-side resource that is available and, for automatic runs, a zip
        // already on disk.
        val isReady = hanzifyBean.available() && !needRedownload
        if (isReady) {
            return true
        }

        if (manual) {
            ToastUtil.showToast(activity, R.string.hanzify_resource_not_ready_manual)
        } else if (needRedownload) {
            val zipPath = PathUtil.getZipPath(activity, pkg) + "${contentType}_" +
                    "${this.hanzifyBean?.versionCode}" + ".zip"
            // Passes manual=false, so no finish observer is registered. This path only fetches the
            // package in the background and does not unzip or apply it.
            startDownload(activity, pkg, zipPath, hanzifyBean, false)

            val dialogMsg = activity.getString(R.string.hanzify_game_support, dataBean.name)
            ToastUtil.showToast(activity, dialogMsg)
        } else {
            ToastUtil.showToast(activity, R.string.hanzify_resource_not_ready)
        }
        return false
    }

    /**
     * The name is built from contentType and the cached bean's versionCode. For example, "chinese"
     * and 12 give "chinese_12.zip" in the game's zip folder. A zero-length file counts as missing,
     * just like an absent one.
     */
    private fun isZipMissing(activity: FragmentActivity, pkg: String): Boolean {
        val zipPath = PathUtil.getZipPath(activity, pkg) + "${contentType}_" +
                "${hanzifyBean?.versionCode}" + ".zip"
        val file = File(zipPath)
        return !file.exists() || file.length() <= 0
    }

    /**
     * Android R and later with scoped storage use the app-wide grant. Every other case checks the
     * per-package data-folder grant.
     */
    private fun checkPermission(activity: FragmentActivity, pkg: String, filePath: String): Boolean {
        val hasPermission = if (AndroidDataUriHelper.isAndroidROrLater() && ScopedStorage.isScopedStorage()) {
            PermissionRequester.isGranted()
        } else {
            AndroidDataUriHelper.hasDataPermission(activity, pkg)
        }
        if (hasPermission) {
            return true
        }
        Logger.i("HanzifyManager", "checkPermission has no permission")
        showDataPermissionDialog(activity) {
            // Only choice 2 starts the request screen. type 1 asks for the app-wide grant; type 0
            // asks for the grant on the one package named in "pkg".
            if (it == 2) {
                // 请求权限
                if (AndroidDataUriHelper.isAndroidROrLater() && ScopedStorage.isScopedStorage()) {
                    val intent = Intent(activity, RequestDataPermissionActivity::class.java)
                    intent.putExtra("type", 1)
                    activity.startActivity(intent)

                } else {
                    val intent = Intent(activity, RequestDataPermissionActivity::class.java)
                    intent.putExtra("type", 0)
                    intent.putExtra("pkg", pkg)
                    activity.startActivity(intent)
                }
            }
        }
        // Returns false even when the dialog leads to a grant, because the grant arrives
        // asynchronously.
        return false
    }

    private fun prepareHanzifyFile(
        activity: FragmentActivity, pkg: String, hanzifyBean: HanzifyBean, manual: Boolean
    ) {
        val zipPath = PathUtil.getZipPath(activity, pkg) + "${contentType}_" +
                "${this.hanzifyBean?.versionCode}" + ".zip"
        // Checked again here because this is also reached from the dialog's confirm button, where
        // the zip may never have been downloaded.
        val needRedownload = isZipMissing(activity, pkg)
        if (needRedownload) {
            startDownload(activity, pkg, zipPath, hanzifyBean, manual)
        } else {
            hanzify(activity, pkg, zipPath)
        }
    }

    private fun startDownload(
        activity: FragmentActivity, pkg: String, zipPath: String, hanzifyBean: HanzifyBean, manual: Boolean
    ) {
        Logger.i("HanzifyManager", "startDownload filePath=$zipPath")

        // Observers exist only for manual runs, so only a manual download applies the package
        // automatically when it finishes.
        if (manual) {
            // 创建新的注册
            Logger.i("HanzifyManager", "startDownload initObserver")
            initObserver(activity, pkg, zipPath)
        }

        val info = HanzifyDecorate.HanzifyDownInfo()
        info.fillDownInfo(activity, pkg, hanzifyBean, zipPath)
        // The request is kept in downloadRequest so that HanzifyStatusDialog can show its
        // progress.
        downloadRequest = DownBean(info).apply {
            DownloadModuleManager.getInstance(activity).start(this)
        }
    }

    private fun hanzify(activity: FragmentActivity, pkg: String, zipPath: String) {
        // Runs off the main thread because unzipping, hashing and copying are blocking file I/O.
        CoroutineScope(Dispatchers.IO).launch {
            val start = SystemClock.uptimeMillis()
            val result = unzipHanzifyPackage(activity, zipPath, pkg)

            val parseCost = SystemClock.uptimeMillis() - start
            Logger.d("HanzifyManager", "parseFile code=${result.code}, cost=$parseCost")
            // Code 0 with data set means the unzipped manifest was parsed. Any other outcome skips
            // straight to reporting.
            if (result.code == 0 && result.data != null) {
                // Fills replaceMap and targetMd5Map and may change the result code to 1 or -5.
                // replaceHanzifyFiles depends on both maps and returns early for any non-zero
                // code.
                checkHanzifyFiles(activity, pkg)
                replaceHanzifyFiles(activity, pkg, result.data!!)
                Logger.d("HanzifyManager", "hanzify  allCost=${SystemClock.uptimeMillis() - start}")
            }
            onHanzifyResult(activity, pkg)
            // Runs after reporting whatever the outcome, so the result and the observers are reset
            // for the next request.
            clear(activity)
        }
    }

    /**
     * Decides which manifest entries may be written. Code 1 means everything is already in place;
     * code -5 means a target file has been changed by something else; an entry in replaceMap means
     * that source may be written.
     */
    private fun checkHanzifyFiles(activity: FragmentActivity, pkg: String) {

        if (hanzifyResult.code != 0) return

        // Must come before any md5 lookup, because computeTargetMd5 walks down from documentFinder
        // on the document route.
        initDocumentFinder(activity, pkg)

        // Cleared on every run so that decisions from an earlier package or version do not leak
        // into this one.
        replaceMap.clear()
        targetMd5Map.clear()

        localParseInfo?.also { localInfo ->

            if (needUpgrade) {
                Logger.i("HanzifyManager", "checkHanzifyFiles needHanzifyUpgrade")
                return
            }

            if (isChineseContent()) {
                Logger.i("HanzifyManager", "-----------------check have hanzified---------------------")
                var replacedCount = 0
                // Each replaced file sits in its target's folder under the source file's own name.
                // The loop stops at the first file whose md5 is not the source md5.
                for (it in localInfo.mSingleLanguageFileInfos) {
                    val localPath = unzipDir + it.sourceFilePath
                    val targetFile = File(PathUtil.getExternalSubDir(activity, pkg) + File.separator + it.targetPath)
                    val targetDir = targetFile.parent
                    val localFileName = File(localPath).name
                    val targetPath = File(targetDir, localFileName).absolutePath

                    val targetMd5 = computeTargetMd5(activity, targetPath)
                    Logger.i("HanzifyManager", "replacedFile, md5= $targetMd5")

                    // 目标文件存在，并且已经被替换
                    val hasReplaced = !TextUtils.isEmpty(it.sourceFileMd5)
                            && TextUtils.equals(targetMd5, it.sourceFileMd5)
                    if (!hasReplaced) {
                        break
                    }
                    replacedCount++
                    Logger.i("HanzifyManager", "${it.sourceFilePath} have replaced")
                }
                // Every file already matches its source, so nothing is written and code 1 means
                // already hanzified. An empty file list also gives 0 == 0 and reaches this case.
                if (localInfo.mSingleLanguageFileInfos.size == replacedCount) {
                    hanzifyResult.code = 1
                    return
                }
            }

            Logger.i("HanzifyManager", "-----------------check target file can replace---------------------")
            localInfo.mSingleLanguageFileInfos.forEach {
                // An entry without an expected target md5 is always writable.
                if (TextUtils.isEmpty(it.targetFileMd5)) {
                    replaceMap[it.sourceFilePath] = true
                    Logger.i("HanzifyManager", "targetFileMd5 is null should replace")
                } else {
                    // 检查需要监测的文件是否存在和采集的pc版文件的md5相等
                    val targetFilePath = PathUtil.getExternalSubDir(activity, pkg) + File.separator + it.targetPath
                    Logger.i("HanzifyManager", "check action=${it.targetFileAction}, targetFilePath=$targetFilePath")
                    val targetMd5 = computeTargetMd5(activity, targetFilePath)
                    Logger.i("HanzifyManager", "targetFile, md5= $targetMd5")
                    targetMd5Map[it.sourceFilePath] = targetMd5
                    // An empty md5 here means the target could not be hashed, for example because
                    // it does not exist, so the entry is written.
                    if (TextUtils.isEmpty(targetMd5)) {
                        replaceMap[it.sourceFilePath] = true
                        Logger.i("HanzifyManager", "${it.sourceFilePath} should replace")
                    } else {
                        // The target still has the md5 recorded for the untouched game file, so it
                        // is safe to overwrite. Any other md5 stops the whole check with code -5.
                        if (TextUtils.equals(targetMd5, it.targetFileMd5)) {
                            replaceMap[it.sourceFilePath] = true
                            Logger.i("HanzifyManager", "${it.sourceFilePath} should replace")
                        } else {
                            // 文件被改动了
                            hanzifyResult.msg = "汉化文件失效"
                            hanzifyResult.code = -5
                            Logger.i("HanzifyManager", "checkHanzifyFiles md5 check error")
                            return
                        }
                    }
                }
            }
            Logger.i("HanzifyManager", "checkHanzifyFiles  replaceMap.keys=${replaceMap.keys}")
        }
    }

    /**
     * Only the document route needs a finder. It opens the tree URI for the package's external
     * folder and moves to its "files" child, which is the root that findDocumentFile walks from.
     */
    private fun initDocumentFinder(activity: FragmentActivity, pkg: String) {
        if (AndroidDataUriHelper.isAndroidROrLater() && !ScopedStorage.isScopedStorage()) {
            val externalSubDir = PathUtil.getExternalSubDir(activity, pkg)
            documentFinder = DocumentFinder.fromTreeUri(
                activity, buildDocumentUri(pkg, toDataRelativePath(externalSubDir))
            )?.findFile("files")

            Logger.i("HanzifyManager", "initDocumentFinder, finder exist=${documentFinder?.exists()} uri=${documentFinder?.getUri()}")
        }
    }

    /**
     * Overwrites destPath if it exists. Any exception is logged and turned into false rather than
     * thrown.
     */
    private fun copyFile(srcPath: String, destPath: String): Boolean {
        return try {
            File(srcPath).copyTo(File(destPath), true)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns the shared hanzifyResult, not a fresh object. Its code and message are what hanzify
     * and onHanzifyResult read later.
     */
    private fun unzipHanzifyPackage(
        activity: Activity, zipPath: String, pkg: String
    ): ResponseData<HanzifyParseInfo> {
        // 需要解压，之前有下载过，并且下载的压缩包存在

        val zipFile = File(zipPath)
        if (!zipFile.exists()) {
            Logger.e("HanzifyManager", "accept/unzip  zipPath:$zipPath no exist!")
            hanzifyResult.msg = "资源包不存在"
            hanzifyResult.code = -3
            return hanzifyResult
        }

        // Tells listeners that processing has started. EVENT_HANZIFY_FINISHED in onHanzifyResult
        // marks the end.
        LiveDataBus.get().with<Boolean>("EVENT_HANZIFY_PROCESSING").post(true)

        var unzipFinished = false
        // Set before the unzip so that the later file checks and replacements resolve source paths
        // against the same folder.
        unzipDir = PathUtil.getUnzipPath(activity, pkg)

        try {
            // Skips the unzip when the folder already holds a manifest with the same type and
            // version and no upgrade is pending. A skipped unzip still counts as finished.
            if (hanzifyBean?.type != localParseInfo?.type
                || hanzifyBean?.versionCode != localParseInfo?.verCode || needUpgrade
            ) {
                Logger.i("HanzifyManager", "Unzip filePath:$zipPath destFilePath:$unzipDir")
                ZipUtil.unzip(zipFile.absolutePath, unzipDir)
            }
            unzipFinished = true
        } catch (e: IOException) {
            e.printStackTrace()
            Logger.e("HanzifyManager", "accept/unzip e:" + e.message + " zipPath:" + zipPath)
            hanzifyResult.code = -2
            hanzifyResult.msg = "解压失败"
        }
        if (!unzipFinished) {
            return hanzifyResult
        }

        // Reloads the manifest from the unzip folder; only this step sets code 0 and fills in the
        // data.
        loadLocalManifest(activity, pkg)
        return hanzifyResult
    }

    /**
     * Called both before the server query and after unzipping. On success it sets code 0, stores
     * the data in the result and updates localParseInfo. A missing file leaves all three
     * untouched.
     */
    private fun loadLocalManifest(activity: Activity, pkg: String) {
        // 加载解压后的manifest
        val manifestFilePath = PathUtil.getUnzipPath(activity, pkg) + "manifest.json"
        Logger.i("HanzifyManager", "manifestFilePath:$manifestFilePath")
        val manifestFile = File(manifestFilePath)
        if (!manifestFile.exists()) {
            Logger.w("HanzifyManager", "manifestFile not exit")
            return
        }
        // If reading fails the text stays empty. The parse below then fails or returns null, and
        // code -4 is set.
        var fileJson = ""
        try {
            fileJson = manifestFile.readText()
        } catch (e: IOException) {
            e.printStackTrace()
            Logger.e("HanzifyManager", "read json e:$e")
        }
        try {
            val languageParseInfo = GsonUtils.fromJson(fileJson, HanzifyParseInfo::class.java)
                ?: throw IOException("manifest is empty")
            Logger.i("HanzifyManager", "languageParseInfo:$languageParseInfo")
            hanzifyResult.code = 0
            hanzifyResult.data = languageParseInfo
            localParseInfo = languageParseInfo
        } catch (e: Exception) {
            e.printStackTrace()
            hanzifyResult.code = -4
            hanzifyResult.msg = "配置文件结构解析异常"
            Logger.e("HanzifyManager", "parse json e:$e")
        }
    }

    /**
     * replace 操作，下载好的资源包到指定目录
     */
    private fun replaceHanzifyFiles(activity: Activity, pkg: String, result: HanzifyParseInfo?) {

        // Stops when an earlier step set code 1 or any failure code.
        if (hanzifyResult.code != 0) return
        val fileInfos = result?.mSingleLanguageFileInfos ?: return
        if (fileInfos.isEmpty()) return

        Logger.i("HanzifyManager", "-----------------start replace file---------------------")
        // Scoped storage means the File route. Otherwise, on Android R and later, writes go
        // through documents.
        val canUseRegExBug = ScopedStorage.isScopedStorage()
        Logger.i("HanzifyManager", "canUseRegExBug=$canUseRegExBug")

        result.mSingleLanguageFileInfos.forEach { fileInfo ->

            val sourcePath = unzipDir + fileInfo.sourceFilePath
            val actionType = fileInfo.targetFileAction
            Logger.i("HanzifyManager", "processFiles action=$actionType")
            // Rejects manifest entries whose source path resolves outside the unzip folder, for
            // example through "..". Only that entry is skipped.
            if (!isWithinDir(unzipDir, sourcePath)) {
                Logger.w("HanzifyManager", "skip source outside unzip dir: ${fileInfo.sourceFilePath}")
                return@forEach
            }
            when (actionType) {
                "file_replace" -> {
                    val extPath = PathUtil.getExternalSubDir(activity, pkg)
                    val targetFile = File(extPath + File.separator + fileInfo.targetPath)
                    val targetDir = targetFile.parent
                    val fileName = File(sourcePath).name
                    val targetPath = File(targetDir, fileName).absolutePath
                    // Compares canonical paths, so a targetPath containing ".." that leaves the
                    // game's external folder is skipped.
                    if (!isWithinDir(extPath, targetPath)) {
                        Logger.w("HanzifyManager", "skip target outside game dir: ${fileInfo.targetPath}")
                        return@forEach
                    }

                    Logger.i(
                        "HanzifyManager", "Replace file: target path=${fileInfo.targetPath}, source path=${fileInfo.sourceFilePath}"
                    )
                    val replaceResult = if (AndroidDataUriHelper.isAndroidROrLater() && !canUseRegExBug) {
                        replaceFileInDocument(activity, pkg, sourcePath, targetPath, fileInfo)
                    } else {
                        replaceFileDirect(activity, sourcePath, targetPath, fileInfo)
                    }
                    // A plain return, unlike return@forEach, stops the remaining entries after the
                    // first failed copy.
                    if (replaceResult != 0) {
                        return
                    }
                }
                "file_delete" -> {
                    val extPath = PathUtil.getExternalSubDir(activity, pkg)
                    val targetFilePath = extPath + File.separator + fileInfo.targetPath
                    Logger.i("HanzifyManager", "delete targetFilePath:$targetFilePath")
                    if (!isWithinDir(extPath, targetFilePath)) {
                        Logger.w("HanzifyManager", "skip delete outside game dir: ${fileInfo.targetPath}")
                        return@forEach
                    }
                    deleteTargetFile(activity, pkg, targetFilePath, fileInfo)
                }
            }
        }
    }

    private fun replaceFileDirect(
        activity: Activity, sourcePath: String, targetPath: String, fileInfo: HanzifyParseInfo.HanzifyFileInfo
    ): Int {
        // Nothing to do when the target already has the source's md5. targetMd5Map holds an entry
        // only for files that checkHanzifyFiles hashed.
        if (TextUtils.equals(targetMd5Map[fileInfo.sourceFilePath], fileInfo.sourceFileMd5)) {
            return 0
        }

        // Writes only entries cleared by checkHanzifyFiles, unless an upgrade is pending, in which
        // case that check left the map empty.
        if (replaceMap[fileInfo.sourceFilePath] != true && !needUpgrade) {
            return 0
        }

        val targetRealPath = resolveStoragePath(targetPath)
        val tempSuffix = "._temp_time"
        // Copies to a side file named with the current millisecond time, then swaps it in by
        // delete and rename, so a failed copy never truncates the existing target.
        val tempPath = "$targetRealPath$tempSuffix${System.currentTimeMillis()}"
        val copyResult = copyFile(sourcePath, tempPath)
        Logger.d("HanzifyManager", "copy file result:${copyResult}")
        val sourceTempFile = File(tempPath)
        if (copyResult) {
            val destFile = File(targetRealPath)
            if (destFile.exists()) {
                destFile.delete()
            }
            // A failed rename is only logged. The method still returns 0 because the copy
            // succeeded.
            val renameResult = sourceTempFile.renameTo(destFile)
            Logger.i("HanzifyManager", "renameTo copyResult: $renameResult")
        } else {
            if (sourceTempFile.exists()) {
                sourceTempFile.delete()
            }
        }

        // Returns -8 to make replaceHanzifyFiles stop, but does not change hanzifyResult.
        if (!copyResult) {
            return -8
        }
        return 0
    }

    /**
     * 针对安卓R以上的版本，无法访问Android/data目录的问题。
     * 对特定文件使用DocumentFile进行文件夹操作
     */
    private fun replaceFileInDocument(
        activity: Activity, pkg: String, sourcePath: String, targetPath: String, fileInfo: HanzifyParseInfo.HanzifyFileInfo
    ): Int {
        // The same two skip rules as replaceFileDirect; only the write goes through the document
        // provider.
        if (TextUtils.equals(targetMd5Map[fileInfo.sourceFilePath], fileInfo.sourceFileMd5)) {
            return 0
        }

        if (replaceMap[fileInfo.sourceFilePath] != true && !needUpgrade) {
            return 0
        }

        // Reusing an existing document means the copy writes over it. Otherwise a new document is
        // created in the parent folder's URI.
        val targetDocument = findDocumentFile(targetPath)

        val copyResult = copyFileToDocument(
            activity, File(sourcePath),
            File(sourcePath).name,
            buildDocumentUri(pkg, File(targetPath).parent ?: ""), targetDocument
        )
        Logger.d("HanzifyManager", "copy file result:${copyResult}")
        if (!copyResult) {
            // Unlike replaceFileDirect, a failure here is also recorded in the shared result, so
            // onHanzifyResult reports it.
            hanzifyResult.code = -6
            hanzifyResult.msg = "汉化文件替换失败"
            return -6
        }
        return 0
    }

    private fun copyFileToDocument(
        context: Context,
        srcFile: File,
        destFileName: String,
        destFolderUri: Uri,
        targetDocument: DocumentFinder?
    ): Boolean {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            var destFileUri = targetDocument?.uri
            if (destFileUri == null) {
                // Created with the wildcard MIME type under the source file's name. A null URI
                // makes the !! below throw, which ends up as false.
                destFileUri = DocumentsContract.createDocument(context.contentResolver, destFolderUri, "*/*", destFileName)
                Logger.d("HanzifyManager", "createDocument uri=$destFileUri")
            }

            val input = FileInputStream(srcFile)
            inputStream = input
            val output = context.contentResolver.openOutputStream(destFileUri!!)
            outputStream = output
            val buffer = ByteArray(4096)
            while (true) {
                val bytesRead = input.read(buffer)
                // read returns -1 at end of file, so the loop stops there. The bytes are copied in
                // chunks of 4096.
                if (bytesRead <= 0) {
                    break
                }
                output?.write(buffer, 0, bytesRead)
            }

            return true
        } catch (e: Exception) {
            e.printStackTrace()

            Logger.e("HanzifyManager", e.message)
        } finally {
            inputStream?.close()
            outputStream?.close()
        }
        return false
    }

    private fun deleteTargetFile(
        activity: Activity, pkg: String, targetFilePath: String, fileInfo: HanzifyParseInfo.HanzifyFileInfo
    ) {

        // Deletes only entries that checkHanzifyFiles cleared for replacement.
        if (replaceMap[fileInfo.sourceFilePath] != true) {
            Logger.w("HanzifyManager", "not delete ${fileInfo.sourceFilePath}")
            return
        }

        var deleteResult = false
        // The same route split as replaceHanzifyFiles: a document lookup from documentFinder, or a
        // direct file resolved through resolveStoragePath.
        if (AndroidDataUriHelper.isAndroidROrLater() && !ScopedStorage.isScopedStorage()) {
            val documentFile = findDocumentFile(targetFilePath)
            if (documentFile != null && documentFile.exists()) {
                deleteResult = documentFile.delete()
            }
        } else {
            val realPath = resolveStoragePath(targetFilePath)
            val targetFile = File(realPath)
            if (targetFile.exists()) {
                deleteResult = targetFile.delete()
            }
        }
        Logger.w("HanzifyManager", "delete=$deleteResult:  ${fileInfo.sourceFilePath}")
    }

    private fun computeTargetMd5(activity: Context, path: String): String? {
        // Returns null when the document route cannot find the file. Callers treat that, like an
        // empty md5, as a missing target.
        return if (AndroidDataUriHelper.isAndroidROrLater() && !ScopedStorage.isScopedStorage()) {
            findDocumentFile(path)?.let {
                computeMd5(activity, it)
            }
        } else {
            FileUtil.computeFileMd5(resolveStoragePath(path))
        }
    }

    /**
     * 从这个doc文件下的 files/ 目录开始，逐层查找
     */
    private fun findDocumentFile(path: String): DocumentFinder? {
        // For example, ".../Android/data/com.example.game/files/a/b.txt" becomes
        // "com.example.game/files/a/b.txt". The walk starts at index 2, which is "a", because
        // documentFinder already points at "files". A null finder or a missing step gives null.
        val afterPath = toDataRelativePath(path)
        val split = afterPath.split("/")
        var result: DocumentFinder? = documentFinder
        for (index in 2 until split.size) {
            result = result?.findFile(split[index])
        }
        Logger.i("HanzifyManager", "findFile name=${result?.getName()}, path=$afterPath")
        return result
    }

    /**
     * Turns an absolute external path into the package-relative form that AndroidDataUriHelper
     * expects.
     */
    private fun buildDocumentUri(pkg: String, filePath: String): Uri {
        val afterPath = toDataRelativePath(filePath)
        return AndroidDataUriHelper.buildAndroidDataDocUri(pkg, afterPath)
    }

    private fun toDataRelativePath(filePath: String): String {
        // Takes the package folder and everything after it, and drops one trailing slash. For
        // example, "/storage/emulated/0/Android/data/com.example.game/files/" becomes
        // "com.example.game/files". A path without "/Android/data/<pkg>/<more>" returns an empty
        // string.
        val sb = Pattern.compile("/Android/data/([^/]+)/(.+)").matcher(filePath)
        var afterPath = ""
        if (sb.find() && sb.groupCount() >= 2) {
            val folderPath = if (sb.group(2)!!.endsWith("/")) {
                sb.group(2)!!.dropLast(1)
            } else {
                sb.group(2)
            }
            afterPath = sb.group(1) + "/" + folderPath
        }
        return afterPath
    }

    private fun isWithinDir(baseDir: String, path: String): Boolean {
        return try {
            val base = File(baseDir).canonicalFile.path
            val target = File(path).canonicalFile.path
            // Adding the separator stops a sibling such as "/x/files2" from passing as inside
            // "/x/files". The base itself also counts as inside.
            target == base || target.startsWith(base + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Only Android R and later rewrite the path, through ScopedStorage.hideAndroidDataPath. Older
     * versions use it as given.
     */
    private fun resolveStoragePath(filePath: String): String {
        return if (AndroidDataUriHelper.isAndroidROrLater()) {
            ScopedStorage.hideAndroidDataPath(filePath)
        } else {
            filePath
        }
    }

    // // // 监听器 // // //

    private fun initObserver(activity: FragmentActivity, pkg: String, zipPath: String) {
        // Registered on the main thread and tied to the activity's lifecycle. clear removes both
        // keys' observers for that activity after each run.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            // 下载出错
            observeKey("EVENT_HANZIFY_DOWNLOAD_ERROR", activity) {
                Logger.d("HanzifyManager", "EVENT_HANZIFY_DOWNLOAD_ERROR")

                ToastUtil.showToast(activity, "下载资源失败")
            }

            // 下载完成
            observeKey("EVENT_HANZIFY_DOWNLOAD_FINISHED", activity) {
                Logger.d("HanzifyManager", "EVENT_HANZIFY_DOWNLOAD_FINISHED")
                // Starts the same unzip-and-replace pipeline with the zip path chosen before the
                // download began.
                hanzify(activity, pkg, zipPath)
            }
        }
    }

    // // // 汉化结果 // // //

    private val hanzifyResult = ResponseData<HanzifyParseInfo>()

    private fun onHanzifyResult(activity: FragmentActivity, pkg: String) {

        val result = hanzifyResult
        when (result.code) {
            0 -> {
                // With code 0, Chinese content means files were applied; "original" content means
                // the package restored the game files.
                if (isChineseContent()) {
                    // 将解压后的配置文件拷贝过来
                    val unzipConfigPath = PathUtil.getUnzipPath(activity, pkg) + "manifest.json"
                    val destManifestPath = PathUtil.getExternalPackageDir(activity, pkg) + File.separator + "manifest.json"

                    if (AndroidDataUriHelper.isAndroidROrLater() && !ScopedStorage.isScopedStorage()) {
                        val externalPackageDir = PathUtil.getExternalPackageDir(activity, pkg)
                        val finder = AndroidDataUriHelper.buildAndroidDataDocUri(pkg, toDataRelativePath(externalPackageDir))
                        val findDocument = findDocumentFile(destManifestPath)
                        copyFileToDocument(activity, File(unzipConfigPath), "manifest.json", finder, findDocument)
                    } else {
                        val destManifestRealPath = resolveStoragePath(destManifestPath)
                        // The same temp-copy-then-rename swap as replaceFileDirect, so a failed
                        // copy leaves the previous manifest in place.
                        val tempFilePath = "$destManifestRealPath._temp_time${System.currentTimeMillis()}"
                        val copyResult = copyFile(unzipConfigPath, tempFilePath)
                        Logger.d("HanzifyManager", "copy file result:${copyResult}")
                        val tempFile = File(tempFilePath)
                        if (copyResult) {
                            val destFile = File(destManifestRealPath)
                            if (destFile.exists()) {
                                destFile.delete()
                            }
                            val renameResult = tempFile.renameTo(destFile)
                            Logger.i("HanzifyManager", "renameTo copyResult: $renameResult")
                        } else {
                            if (tempFile.exists()) {
                                tempFile.delete()
                            }
                        }
                    }
                    ToastUtil.showToast(activity, R.string.hanzify_success)
                    result.msg = "汉化成功"
                } else {
                    // 清除汉化时删除游戏目录下的配置文件
                    val destManifestConfigPath =
                        PathUtil.getExternalPackageDir(activity, pkg) + File.separator + "manifest.json"
                    if (AndroidDataUriHelper.isAndroidROrLater() && !ScopedStorage.isScopedStorage()) {
                        val file = findDocumentFile(destManifestConfigPath)
                        if (file != null && file.exists()) {
                            file.delete()
                        }
                    } else {
                        val targetFile = File(resolveStoragePath(destManifestConfigPath))
                        if (targetFile.exists()) {
                            targetFile.delete()
                        }
                    }

                    ToastUtil.showToast(activity, R.string.hanzify_clear_success)
                    result.msg = "清除成功"
                }
            }
            1 -> {
                result.msg = "已经汉化成功"

                Logger.i("HanzifyManager", "already hanzify, nothing replaced")
                // An automatic run that finds nothing to do stays silent; only a manual run gets a
                // toast.
                if (manualMode) {
                    ToastUtil.showToast(activity, R.string.hanzify_game_had_hanzify)
                }
            }
            else -> {
                if (isChineseContent()) {
                    ToastUtil.showToast(activity, "汉化失败：${result.msg}")
                } else {
                    ToastUtil.showToast(activity, "清除失败：${result.msg}")
                }
                // Failures are reported with the package, the content type and the numeric code
                // and message from hanzifyResult.
                val params = HashMap<String, Any>()
                params["game_packagename"] = pkg
                params["content_type"] = contentType
                params["error_code"] = result.code
                params["failure_reason"] = result.msg
                BiReporter.reportHanzifyFailed(params)
            }
        }
        Logger.i("HanzifyManager", "doHanzifyResult: code=${result.code}, msg=${result.msg}")
        // Posted for every outcome, so listeners can close their processing state.
        LiveDataBus.get().with<Boolean>("EVENT_HANZIFY_FINISHED").post(true)
    }

    private fun showHanzifyDialog(activity: FragmentActivity, pkg: String, hanzifyBean: HanzifyBean) {
        // Builds and shows the dialog on the main thread, because hanzifySetting reaches this
        // point from an IO coroutine.
        CoroutineScope(Dispatchers.Main).launch {
            val dataBean = GameInfoCache.getGameInfo(activity, pkg)
            val sp = SpUtils.getInstance(activity, "sp_hanzify")
            // The auto-hanzify preference is stored per package and defaults to true when it has
            // never been set.
            val autoHanzify = sp.getBoolean("sp_key_auto_hanzify_$pkg", true)
            val dialog = ConfirmCheckBoxDialog(activity.supportFragmentManager).apply {

                setMessage(activity.getString(R.string.hanzify_dialog_text, dataBean.name))

                val cancelText = activity.getString(R.string.hanzify_clear)
                setCancelText(cancelText)

                val confirmText = activity.getString(R.string.hanzify_manual)
                setConfirmText(confirmText)

                setCheckBox(activity.getString(R.string.hanzify_auto), autoHanzify)

                setDismissOnConfirm(true)
                setDismissOnCancel(true)
                setDismissOnOutsideTap(true)

                // Clear starts a new server request for "original" content. That request sets
                // contentType again before any path is built.
                setOnCancelListener {
                    reportDialogClick("汉化弹窗", "汉化弹窗_清除汉化按钮", "清除汉化按钮")
                    contentType = "original"
                    manualMode = true
                    hanzifySetting(activity, pkg, true, false)

                    showHanzifyDialogFragment(activity, pkg, hanzifyBean)
                }
                setOnConfirmListener {
                    reportDialogClick("汉化弹窗", "汉化弹窗_手动汉化按钮", "手动汉化按钮")
                    manualMode = true
                    // Confirm reuses the bean just fetched for Chinese content instead of querying
                    // the server again.
                    prepareHanzifyFile(activity, pkg, hanzifyBean, true)

                    showHanzifyDialogFragment(activity, pkg, hanzifyBean)
                }
                setOnCheckChangedListener {
                    SpUtils.getInstance(activity, "sp_hanzify").putBoolean("sp_key_auto_hanzify_$pkg", it)
                }
            }
            // Not shown if the activity has fallen below STARTED while the coroutine waited.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                dialog.showDialog()
                reportDialogShow("汉化弹窗")
            }
        }
    }

    private fun showHanzifyDialogFragment(activity: FragmentActivity, pkg: String, hanzifyBean: HanzifyBean) {
        // Uses whatever downloadRequest holds at this moment; it is null until startDownload has
        // run at least once.
        HanzifyStatusDialog(pkg, downloadRequest, contentType).show(activity.supportFragmentManager, "")
    }

    /**
     * Set by unzipHanzifyPackage. Each manifest sourceFilePath is appended to it directly.
     */
    private var unzipDir = ""
    /**
     * Either "chinese" or "original". It decides the zip file name, the server query and the
     * messages.
     */
    private var contentType = ""
    /**
     * The manifest inside the unzip folder, which describes the package being applied.
     */
    private var localParseInfo: HanzifyParseInfo? = null
    /**
     * The manifest copied into the game's package folder by an earlier success.
     */
    private var remoteParseInfo: HanzifyParseInfo? = null
    private var downloadRequest: DownBean? = null
    private var hanzifyBean: HanzifyBean? = null
    private var permissionGranted = false
    private var documentFinder: DocumentFinder? = null
    /**
     * Worked out once for each server response, before the zip is checked or unzipped.
     */
    private var needUpgrade = false
    @Volatile
    private var isDownloading = false
    private var manualMode = false

    /** key is path, value is true, means hanzified file can replace */
    private val replaceMap = HashMap<String, Boolean>()

    /** the target file MD5, compared with manifest.json */
    private val targetMd5Map = HashMap<String, String?>()

    /**
     * Any value other than "chinese", including an empty string before the first fetch, counts as
     * clearing.
     */
    private fun isChineseContent() = contentType == "chinese"

    private fun clear(activity: FragmentActivity) {
        // Resets on the main thread, where initObserver registered the observers it removes.
        CoroutineScope(Dispatchers.Main).launch {
            hanzifyResult.apply {
                code = 0
                msg = null
                data = null
            }
            manualMode = false
            val bus = LiveDataBus.get()
            bus.with<Any>("EVENT_HANZIFY_DOWNLOAD_ERROR").removeObservers(activity)
            bus.with<Any>("EVENT_HANZIFY_DOWNLOAD_FINISHED").removeObservers(activity)
        }
    }

    /**
     * Entry point for both manual and automatic runs. A call made while a server request is still
     * running returns at once; the flag is cleared when the request ends, whether it succeeded or
     * not.
     */
    fun hanzifySetting(activity: FragmentActivity, pkg: String, isManual: Boolean, isChinese: Boolean) {
        this@HanzifyManager.currentActivity = activity
        // 已经在请求中，就不需要反复请求服务器
        if (isDownloading) {
            return
        }
        isDownloading = true
        CoroutineScope(Dispatchers.IO).launch {
            val result = fetchHanzifyBean(activity, pkg, isChinese)
            Logger.d("HanzifyManager", "HanzifyInfo=$result")
            isDownloading = false
            if (result.isSuccessful) {
                val bean = result.data()
                if (bean != null) {
                    this@HanzifyManager.hanzifyBean = bean

                    // Must follow fetchHanzifyBean, which loads remoteParseInfo and sets the bean
                    // this comparison uses.
                    needUpgrade = needHanzifyUpgrade()
                    Logger.i("HanzifyManager", "needHanzifyUpgrade=$needUpgrade")

                    hanzifyIfReady(activity, pkg, bean, isManual)
                }
            } else {
                // Shown when the request threw or returned no data; a successful response with a
                // null bean shows nothing.
                ToastUtil.showToast(activity, result.message() ?: activity.getString(R.string.server_error))
            }
        }
    }

    /**
     * True only when a game-side manifest exists and the server version is newer. For example, a
     * server versionCode of 5 against a manifest verCode of 3 gives true; no manifest gives false.
     */
    private fun needHanzifyUpgrade(): Boolean {
        val curCode = hanzifyBean?.versionCode ?: 0
        val localCode = remoteParseInfo?.verCode ?: 0
        return remoteParseInfo != null && curCode > localCode
    }

    /**
     * Both manifests are loaded before contentType is set and the server is queried. Errors
     * collapse to code 1, and the exception is attached when one is caught.
     */
    private fun fetchHanzifyBean(
        activity: FragmentActivity,
        pkg: String,
        isChineseContent: Boolean
    ): Response<HanzifyBean> {
        val appInfo = GameInfoCache.getGameInfo(activity, pkg)

        // 先查询本地配置
        loadLocalManifest(activity, pkg)

        // 查询远程的
        loadRemoteManifest(activity, pkg)

        contentType = if (isChineseContent) "chinese" else "original"
        try {
            // Passes the game's installed versionCode and the content type, so the server answers
            // for that exact game build.
            val response = ApiClient.get()
                .request(activity, 6000L, 6000L, ApiConfig.BASE_URL)
                .queryHanzify(pkg, appInfo.versionCode, 0, 0, contentType).execute()
            if (response.isSuccessful && response.body() != null) {
                val data = response.body()!!.data
                if (data != null) {
                    Logger.i("HanzifyManager", "data=$data")
                    return Response.success(data)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Response.error(1, e)
        }
        return Response.error(1)
    }

    /**
     * On the document route the manifest is read through its document URI; otherwise it is read as
     * a file from the path given by resolveStoragePath.
     */
    private fun loadRemoteManifest(activity: Activity, pkg: String) {

        if (AndroidDataUriHelper.isAndroidROrLater() && !ScopedStorage.isScopedStorage()) {
            val remoteInfo = readRemoteManifest(activity, pkg)
            if (remoteInfo != null) {
                remoteParseInfo = remoteInfo

                val localInfo = localParseInfo
                // When the unzipped package is newer, each game-side entry's targetFileMd5 is set
                // to the sourceFileMd5 recorded for the same targetPath. If several entries share
                // a targetPath, the last one wins.
                if (localInfo != null && localInfo.verCode > remoteInfo.verCode) {

                    val remoteInfoMap = HashMap<String, String>()

                    remoteInfo.mSingleLanguageFileInfos.forEach {
                        remoteInfoMap[it.targetPath] = it.sourceFileMd5
                    }

                    remoteInfo.mSingleLanguageFileInfos.forEach {
                        val targetFileMd5 = remoteInfoMap[it.targetPath]
                        if (!TextUtils.isEmpty(targetFileMd5)) {
                            it.targetFileMd5 = targetFileMd5
                        }
                    }
                }
            }
        } else {
            val destManifestConfigPath =
                PathUtil.getExternalPackageDir(activity, pkg) + File.separator + "manifest.json"

            val destFileRealPath = resolveStoragePath(destManifestConfigPath)

            val targetFile = File(destFileRealPath)
            if (targetFile.exists()) {
                try {
                    val parseJson = targetFile.readText()
                    // A parse failure is only logged and leaves any earlier remoteParseInfo in
                    // place.
                    remoteParseInfo = GsonUtils.fromJson(parseJson, HanzifyParseInfo::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.e("HanzifyManager", "read json e:$e")
                }
            }
        }
        Logger.i("HanzifyManager", "doneManifest ver=${remoteParseInfo?.verCode}")
    }

    private fun readRemoteManifest(activity: Activity, pkg: String): HanzifyParseInfo? {
        var tempResult: HanzifyParseInfo? = null
        val destination = "files/manifest.json"
        // Points at files/manifest.json inside the package's data folder. A missing document, or
        // any read or parse error, gives null.
        val remoteFileDoc = AndroidDataUriHelper.buildAndroidDataDocUri(pkg, "$pkg/$destination")
        try {
            val documentFile = DocumentFinder.fromDocumentUri(activity, remoteFileDoc) ?: return null
            if (!documentFile.exists()) {
                return null
            }
            activity.contentResolver.openInputStream(documentFile.uri!!)?.use {
                val manifestString = it.bufferedReader().readText()
                tempResult = GsonUtils.fromJson(manifestString, HanzifyParseInfo::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return tempResult
    }

}
