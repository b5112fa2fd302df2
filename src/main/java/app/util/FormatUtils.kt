/*
 * Formats byte counts as readable sizes and maps download task keys to resolved values.
 */
package app.util

import com.open.netacc.App
import download.DownloadManager2

object FormatUtils {
    @JvmStatic
    fun formatSize(size: Long, pointLength: Int): String {
        val units = arrayOf("KB", "MB", "GB", "TB", "PB", "EB")
        val pointLen = if (pointLength < 0) 2 else pointLength
        val df: String = "%." + pointLen + "f "
        // Below 1024 the value still shows in KB as a fraction: 512 with two decimals gives "0.50
        // KB".
        if (size < 1024) {
            return String.format(df + "KB", size / 1024f)
        } else {
            var index = -1
            var fsize = size.toFloat()
            // Divides until under 1024: 1536 stops at 1.5 with index 0, giving "1.50 KB".
            do {
                fsize /= 1024f
                index++
            } while (fsize >= 1024)
            return String.format(df + units[index], fsize)
        }
    }

    @JvmStatic
    fun getDownloadedValues(downManager: DownloadManager2): Set<String> {
        return mutableSetOf<String>().also { ret ->
            val taskKeys = mutableListOf<String>()
            downManager.tasks.keys.forEach {
                taskKeys.add(it)
            }
            // Values are collected into a set, so duplicates collapse.
            App.resolveKeys(taskKeys).values.forEach {
                ret.add(it)
            }
        }
    }
}
