/*
 * Reads int or string values from this app's manifest meta-data and finds the name of the current
 * process. getProcessName tries four sources in order: Application.getProcessName on API 28 and
 * later, a reflective call to ActivityThread.currentProcessName, the ActivityManager list of
 * running processes matched by pid, and /proc/<pid>/cmdline. It stops at the first non-empty
 * result. Each source returns null when it cannot answer, so the next one is tried. isMainProcess
 * compares the result with the package name.
 */
package common

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

/**
 * 进程相关操作公共类
 */
 object ProcessUtils {
    /**
     * 从manifest中获取配置的int值
     *
     * @param context 上下文
     * @param name    配置key
     * @return int值的字符串形式，值为0时返回null
     */
    @JvmStatic
    fun getMetaDataValue(context: Context, name: String): String? {
        try {
            val appInfo =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // Bundle.getInt returns 0 for a missing key or a value that is not an int, which is
            // why 0 is reported as null. A real value of 0 also becomes null.
            val i = appInfo.metaData?.getInt(name) ?: 0
            return if (i != 0) {
                i.toString()
            } else null
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 读取字符串类型的配置并去掉前缀，不是字符串时按int值读取
     */
    @JvmStatic
    fun getMetaDataValueWithPrefix(context: Context, name: String, prefix: String="PUSH-"): String? {
        try {
            val appInfo =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val value = appInfo.metaData?.getString(name)
            return if (value != null) {
                // The replace is case-sensitive and removes every occurrence of the prefix, not
                // just a leading one. For example, "PUSH-123" gives "123".
                val result = value.replace(prefix, "", false)
                result ?: getMetaDataValue(context, name)
            } else getMetaDataValue(context, name)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun getProcessName(context: Context): String? {
        var processName = getProcessNameOnP()
        if (processName.isNullOrEmpty()) {
            processName = getProcessNameByReflect()
        }
        if (processName.isNullOrEmpty()) {
            processName =
                getProcessNameFromActivityManager(context)
        }
        if (processName.isNullOrEmpty()) {
            processName = getProcessNameFromProc()
        }
        return processName
    }

    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        // A secondary process is usually named like package:suffix, so it fails this equality. A
        // null name also gives false.
        return context.packageName == getProcessName(context)
    }

    fun getProcessNameFromProc(): String? {
        var cmdlineReader: BufferedReader? = null
        try {
            cmdlineReader =
                BufferedReader(FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"))
            var line = cmdlineReader.readLine()
            if (!TextUtils.isEmpty(line)) {
                // Trimming every character at or below a space also strips the NUL bytes that
                // separate and end the cmdline contents.
                line = line.trim { it <= ' ' }
            }
            return line
        } catch (e: Exception) {
            Log.e("Ant", "getProcessName read is fail. exception=$e")
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close()
                } catch (e: IOException) {
                    Log.e("Ant", "getProcessName close is fail. exception=$e")
                }
            }
        }
        return null
    }

    @SuppressLint("PrivateApi")
    fun getProcessNameByReflect(): String? {
        try {
            val method = Class.forName(
                "android.app.ActivityThread",
                false,
                Application::class.java.classLoader
            )
                .getDeclaredMethod("currentProcessName")
            method.isAccessible = true
            // currentProcessName is static, so invoke takes null as its target. as? turns a result
            // that is not a String into null.
            return method.invoke(null) as? String
        } catch (e: Exception) {
            "getProcessNameByReflect: ${e.message}"
        }
        return null
    }

    fun getProcessNameFromActivityManager(context: Context): String? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // runningAppProcesses can be null, and then this block is skipped and null is returned.
        am?.runningAppProcesses?.let { processes ->
            val myPid = android.os.Process.myPid()
            for (process in processes) {
                if (process.pid == myPid) {
                    return process.processName
                }
            }
        }
        return null
    }

    fun getProcessNameOnP(): String? {
        // Application.getProcessName exists only from API 28 (P) onward, so older devices fall
        // through to null here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                return Application.getProcessName()
            } catch (e: Exception) {
                Log.e("Ant", "getProcessNameOnP: $e")
            }
        }
        return null
    }
}
