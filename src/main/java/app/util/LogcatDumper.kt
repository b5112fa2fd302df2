/*
 * Captures logcat output into a file on its own thread, then appends device details and hands the
 * file path to a callback. startDump claims the idle flag, names the file from the current time
 * when no name is given, takes the command from the subclass's buildCommand and starts the thread.
 * run may clear logcat first, then copies lines until the stream ends or reset sets idle again.
 * The base buildCommand returns an empty string, which run rejects, so a subclass must supply a
 * command starting with "logcat". A Thread can be started only once, so each instance captures at
 * most once.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import app.context.AppContextHolder
import app.info.DeviceInfo
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 抓取logcat日志的帮助类。
 * */
open class LogcatDumper(context: Context) : Thread() {

    /**
     * Uses the external cache directory when it exists and falls back to the internal cache when
     * externalCacheDir is null.
     */
    private val logDir = "${context.externalCacheDir ?: context.cacheDir}/log/"

    private val tag: String = "LogDumper"
    private var reader: BufferedReader? = null
    var writer: BufferedWriter? = null
        private set

    /**是否空闲；startDump时置为假，reset时置为真，为真时抓取循环结束*/
    @Volatile
    private var idle = true

    /**任务结束时的回调，带着新的日志文件路径*/
    private var callback: ((String) -> Unit)? = null

    /**每次日志抓取请求配置信息*/
    open class LogcatConfig {
        /**是否仅抓取本应用日志*/
        var onlyMyProcess = false

        /**抓日志之前是否先清除logcat缓存*/
        var clearCacheFirst = true

        /**自定义日志文件名*/
        var logName = ""

        override fun toString(): String {
            return "{'onlyMyProcess':'$onlyMyProcess'," +
                    "'clearCacheFirst':'$clearCacheFirst','logName':'$logName',}"
        }
    }

    /**本次抓取的配置信息*/
    private var config: LogcatConfig? = null

    private var cmd: String = ""
    private var process: java.lang.Process? = null

    /**条件不满足时抛出IllegalStateException*/
    fun checkState(value: Boolean, msg: () -> String) {
        if (!value) {
            throw IllegalStateException(msg())
        }
    }

    /* > > > > > 子类可能需要另外实现的方法 ====================\/== */
    @Throws(PackageManager.NameNotFoundException::class)
    open fun getDeviceInfo(context: Context): String {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return StringBuilder()
            .append("verCode:${packageInfo.versionCode}\nverName:${packageInfo.versionName}\n")
            .append("Android:${Build.VERSION.SDK_INT}\nProduct:${Build.PRODUCT}\n")
            .append("manufacturer:${Build.MANUFACTURER}\n").append("model:${Build.MODEL}\n")
            .append("device:${Build.DEVICE}\nbrand:${Build.BRAND}\n")
            .append("aid:${DeviceInfo.getDeviceId(context)}\n")
            .toString()
    }

    /**抓取失败时回调*/
    open fun onError(e: Throwable) {
    }

    /*<  < < < < < 子类可能需要另外实现的方法 ===================/\==*/

    //子类需要重写的方法
    open fun onStart() {
    }

    open fun buildCommand(config: LogcatConfig): String = ""

    open fun reportLogPath() {
        // Called from run's finally block, so the callback runs on the dumper thread and also
        // fires after a failed capture.
        callback?.invoke(logFilePath)
    }

    /**返回本次日志文件路径*/
    val logFilePath: String
        get() {
            // Throws IllegalStateException if called before startDump has stored a config.
            checkState(config != null) { "LogDumper.config is null" }
            return File(logDir, config!!.logName).absolutePath
        }

    @Throws(java.lang.Exception::class)
    open fun writeLine(log: String) {
        if (writer != null) {
            // Called on the dumper thread for each logcat line; the writer exists only after run
            // has opened the file.
            writer!!.write(log)
            writer!!.newLine()
            return
        }
        throw IllegalStateException("mWriter is null")
    }

    /**开始抓取，抓取状态标记会以返回值为准，回调在任务结束时回调*/
    open fun startDump(config: LogcatConfig, callback: ((String) -> Unit)?): Boolean {
        // Rejects a new request while a capture holds the flag; idle goes back to true only
        // through reset, not when run finishes.
        if (!idle) {
            return false
        }
        idle = false
        if (TextUtils.isEmpty(config.logName)) {
            // When no name is given, the file is named from the current time to the second plus
            // ".log", and the name is written back into the caller's config object.
            config.logName = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA)
                .format(System.currentTimeMillis()) + ".log"
        }
        // buildCommand sees the config with its final logName already filled in.
        cmd = buildCommand(config)
        this.callback = callback
        this.config = config
        // The command, callback and config are stored before start() so that run sees them.
        start()
        return true
    }

    /**停止抓取并标记为空闲*/
    open fun reset() {
        // The copy loop checks this flag only between lines, so a readLine that is waiting for
        // output keeps waiting until the next line arrives.
        idle = true
    }

    override fun run() {
        try {
            checkState(config != null && !TextUtils.isEmpty(config!!.logName)) {
                "LogDumper.config is null"
            }
            checkState(!TextUtils.isEmpty(cmd) && cmd.startsWith("logcat")) {
                "cmd is empty or not start with logcat"
            }
            val config = config!!
            val logDir = File(logDir)
            if (!logDir.exists()) {
                logDir.mkdirs()
            }
            if (config.clearCacheFirst) {
                // waitFor ensures the buffer is cleared before the capture process starts reading
                // it.
                Runtime.getRuntime().exec("logcat -c").waitFor()
            }
            // onStart runs on the dumper thread after any clearing and before the capture process
            // starts.
            onStart()
            process = Runtime.getRuntime().exec(cmd)
            // Both the reader and the writer use 8 * 1024 character buffers.
            reader = BufferedReader(InputStreamReader(process!!.inputStream), 8 * 1024)
            writer = BufferedWriter(FileWriter(File(logDir, config.logName)), 8 * 1024)

            var line: String? = null
            // also stores each line read, and the loop stops when readLine returns null or idle
            // turns true.
            while (!idle && reader!!.readLine().also { line = it } != null) {
                writeLine(line!!)
            }
            // Device details are appended only when the loop ends normally; an exception skips
            // straight to the catch.
            writer!!.write(getDeviceInfo(AppContextHolder.getApplication()))
        } catch (e: Exception) {
            Log.e(tag, "LogcatHelper/run cmd failed,cmd=${cmd}", e)
            onError(e)
        } finally {
            // Releases the process and streams and reports the path even on failure, so the
            // callback may receive a path to an empty or missing file.
            if (process != null) process!!.destroy()
            if (reader != null) reader!!.close()
            if (writer != null) {
                writer!!.flush()
                writer!!.close()
            }
            reportLogPath()
        }
    }
}
