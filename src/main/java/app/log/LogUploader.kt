/*
 * Collects logcat output written before collection began, zips the last 10 MB of it and uploads
 * the zip. startCatchLog resets any earlier collector, builds a new LogcatCollector and starts the
 * dump with onLogFinished as the callback. LogcatCollector keeps only timestamped lines, resetting
 * when its file passes 20 MB or a line is newer than its creation time. onLogFinished zips the
 * tail of the finished file, deletes the source and calls uploadLog. uploadLog fetches an upload
 * token, sends the zip to the CDN and posts the resulting link to the API.
 */
package app.log

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.feedback.impl.interact.data.CDNData
import com.galtenor.kxqp.domain.DomainManager
import com.galtenor.kxqp.network.api.HttpApiManager
import account.dialog.ApiConfig
import app.context.AppContextHolder
import app.feedback2.FeedbackUploader
import app.util.LogcatDumper
import app.util.ServerUrls
import okhttp3.internal.closeQuietly
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.max

class LogUploader {

    private val TAG = "LogCatchAndUpload"
    /**
     * Tail length kept in the zip: 10 * 1024 * 1024 = 10485760 bytes.
     */
    private val maxFileSize: Int = 10 * 1024 * 1024
    /**
     * Only one collector is kept; each startCatchLog call resets the old one before replacing it.
     */
    private var collector: LogcatCollector? = null

    fun startCatchLog(context: Context) {
        try {
            collector?.reset()
            collector = LogcatCollector(context)
            val config = LogcatDumper.LogcatConfig().apply {
                clearCacheFirst = false
            }
            // The callback receives the path of the dumped log file.
            collector?.startDump(config, ::onLogFinished)
        } catch (e: Exception) {
            Log.e(TAG, "catchLog: ex=${e.message}", e)
        }
    }

    private fun onLogFinished(file: String) {
        //打包log，只压缩日志文件的最后10M
        var rFile: RandomAccessFile? = null
        var zipFile: ZipOutputStream? = null
        val logName = File(file)
        val zFile = File(logName.parentFile, "sslocal_die_${logName.nameWithoutExtension}.zip")
        try {
            rFile = RandomAccessFile(logName, "r")
            // A 26214400-byte file seeks to 15728640, so only its last 10485760 bytes are copied;
            // a file under 10 MB seeks to 0.
            val seekIndex = max(rFile.length() - maxFileSize, 0L)
            rFile.seek(seekIndex)
            if (zFile.exists()) {
                zFile.delete()
            }
            zipFile = ZipOutputStream(FileOutputStream(zFile))
            // For a log "a.txt" the zip is "sslocal_die_a.zip" and its single entry is
            // "sslocal_die_a.log".
            val zEntry = ZipEntry("${zFile.nameWithoutExtension}.log")
            zipFile.putNextEntry(zEntry)
            val buffer = ByteArray(8192)
            var length: Int
            // Copies in 8192-byte chunks from the seek position until read returns -1.
            while (rFile.read(buffer).also { length = it } != -1) {
                zipFile.write(buffer, 0, length)
            }
            zipFile.closeEntry()
        } catch (e: Exception) {
            Log.e(TAG, "onLogFinish: ex=${e.message}", e)
        } finally {
            //删除源文件
            logName.delete()
            // The source file is deleted even when zipping fails, and uploadLog still runs
            // afterward with whatever zip exists.
            rFile?.closeQuietly()
            zipFile?.closeQuietly()
        }
        //上传日志
        uploadLog(zFile.absolutePath)
    }

    class LogcatCollector(val context: Context)
        : LogcatDumper(context) {
        private var logFile: File? = null
        /**
         * Captured at construction, which happens in startCatchLog just before startDump, so it
         * marks when collection began.
         */
        private val startTime: Long = System.currentTimeMillis()
        /**
         * Matches the leading "yyyy-MM-dd HH:mm:ss" that "-v year" adds to threadtime lines.
         */
        private val timeMatcher: Regex = Regex("^\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}")
        private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        /**
         * 20971520 bytes; once the file is larger, the next dated line triggers reset.
         */
        private val maxLogSize: Int = 20 * 1024 * 1024

        override fun onStart() {
            // Until onStart runs, logFile is null and every dated line triggers reset.
            logFile = File(logFilePath)
        }

        override fun buildCommand(config: LogcatDumper.LogcatConfig): String {
            val builder = StringBuilder()
            // The config argument is ignored; the command is fixed.
            builder.append("logcat -v threadtime")
            builder.append(" -v year")
            return builder.toString()
        }

        override fun onError(e: Throwable) {
            writer?.append("ex:${e.message}")
        }

        //只写入开始采集之前的日志，没有时间的行跳过，文件过大或时间较新时重置
        override fun writeLine(log: String) {
            // Lines that do not start with a timestamp are dropped, not written.
            val time = timeMatcher.find(log)?.value
            if (TextUtils.isEmpty(time)) {
                return
            }
            val file = logFile
            if (file == null || file.length() > maxLogSize) {
                reset()
                return
            }
            // The regex guarantees the pattern, so the parse matches dateFormat; it uses the
            // default time zone.
            val date: Date? = dateFormat.parse(time)
            if (date == null || date.time > startTime) {
                reset()
                return
            }
            super.writeLine(log)
        }

    }

    /**
     * Runs the network calls on the calling thread; a missing file does nothing, and any exception
     * is only logged.
     */
    fun uploadLog(file: String) {
        val cacheFile = File(file)
        "uploadLog:path=${file},exist=${cacheFile.exists()},length=${cacheFile.length()}"
        try {
            if (cacheFile.exists()) {
                val url = DomainManager.getInstance()
                    .checkUrl(ServerUrls.API_UPLOAD_LOG)
                // A null token means no upload happens; only the URL is logged.
                val fitToken = FeedbackUploader.fetchToken(url, "not empty")
                if (fitToken != null) {
                    val cdnData: CDNData? = fitToken.run {
                        FeedbackUploader.uploadCdnFile(token, upload, cacheFile.absolutePath, "log")
                    }
                    if (cdnData != null) {
                        // The public link is the token's domain followed directly by the CDN key.
                        val link = "${fitToken.domain}${cdnData.key}"
                        val api = HttpApiManager.getHttpApi(AppContextHolder.getApplication(), baseUrl = ApiConfig.API_BASE_DOMAIN)
                        val response = api.postSslocalLogLink(link).execute()
                        "uploadLog: success=${response?.isSuccessful()},path=$link"

                    }
                } else {
                    Log.e(TAG, "uploadLog: responseData is null,url=${url}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "uploadLog: ex=${e.message}")
        }
    }
}
