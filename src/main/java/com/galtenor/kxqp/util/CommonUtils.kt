/*
 * Formats byte counts as size strings and gathers the package names of apps that have entries in a
 * DownManager's download map.
 */
package com.galtenor.kxqp.util

import com.galtenor.kxqp.network.multi.down.DownManager
import com.open.netacc.App

@JvmOverloads
fun covertByte(b: Long, precision: Int = 2): String {
    var s = -1
    val unit = arrayOf("KB", "MB", "GB", "TB", "PB", "EB")
    val pre = if (precision < 0) 2 else precision
    var format = "%.${pre}f "
    // Values below 1024 are shown as a fraction of KB, so 512 gives "0.50 KB". Otherwise s starts
    // at -1 and rises once per division, so 1536 becomes "1.50 KB".
    return if (b < 1024) {
        format += "KB"
        String.format(format, b / 1024.0f)
    } else {
        var f = b.toFloat()
        while (f >= 1024.0f) {
            f /= 1024.0f
            s++
        }
        format += unit[s]
        String.format(format, f)
    }
}

fun getAllPackageNameInDownManager(downManager: DownManager): Set<String> {
    val set = LinkedHashSet<String>()
    val downList = downManager.downLoadMap.keys.iterator()
    // 所有下载中的应用的下载id
    val listId = ArrayList<String>()

    while (downList.hasNext()) {
        listId.add(downList.next())
    }

    // 所有下载中应用的包名
    val pkg = App.getPkgWithDownId(listId).values

    for (p in pkg) {
        set.add(p)
    }

    return set
}
