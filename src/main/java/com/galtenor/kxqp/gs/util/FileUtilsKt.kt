/*
 * Computes an MD5 hex string for a document read through the content resolver, and reports an
 * app's cache size through a callback. getCacheSize uses the StorageStatsManager path on Android O
 * and later and the reflective getPackageSizeInfo path below that. Both paths hand the cache byte
 * count to the same callback and catch their exceptions, so the callback may never run. getAppUid
 * supplies the uid for the O path and returns -1 when the lookup fails.
 */
@file:JvmName("FileUtilsKt")

package com.galtenor.kxqp.gs.util

import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.os.Build
import android.util.Log
import document.DocumentFinder
import logging.Logger
import java.security.MessageDigest

/**
 * Returns null for a null or zero-length document, a document that does not exist, or any
 * exception while hashing; otherwise it returns the lowercase 32-character hex of the MD5 of the
 * bytes read.
 */
fun computeMd5(context: Context, documentFinder: DocumentFinder?): String? {
    var ret: String? = null
    if (documentFinder == null || documentFinder.length() == 0L) {
        return null
    }

    if (documentFinder.exists()) {
        val updateSize = 1024 //每次更新的数组大小
        val buffer = ByteArray(updateSize)
        var currentSize: Int //当前读取到的数组实际大小
        try {
            val md = MessageDigest.getInstance("MD5")
            val fileInputStream = context.contentResolver.openInputStream(documentFinder.getUri())
            if (fileInputStream != null) {
                try {
                    // Reads up to 1024 bytes per pass and passes only the currentSize bytes
                    // actually read to the digest, so a short final read does not hash leftover
                    // buffer contents.
                    while (fileInputStream.read(buffer, 0, updateSize).also { currentSize = it } != -1) {
                        md.update(buffer, 0, currentSize)
                    }
                } finally {
                    fileInputStream.close()
                }
            }
            //结束更新，获取校验结果
            val digest: ByteArray = md.digest()
            val buf = StringBuffer()
            //处理数据字节，将每个字节拆分成两个16进制字符
            for (b in digest) {
                // Adding 256 forces a three-digit hex number, so substring(1) keeps exactly two
                // digits including any leading zero: byte 5 gives 261, "105", "05"; byte -1 gives
                // 255+256=511, "1ff", "ff".
                val length = (b.toInt() and 0xff) + 256
                buf.append(length.toString(16).substring(1))
            }
            ret = buf.toString()
        } catch (t: Exception) {
            t.printStackTrace()
            Log.e("FileUtils", "writeToLocal: lose: $t")
        }
    } else {
        Log.e("FileUtils", "writeToLocal: lose: not exist ")
    }
    return ret
}

fun getCacheSize(context: Context, pkgName: String, callback: (Long) -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        queryCacheSizeOreo(context, pkgName, callback)
    } else {
        queryCacheSizeLegacy(context, pkgName, callback)
    }
}

fun queryCacheSizeOreo(context: Context, pkgName: String, callback: (Long) -> Unit) {
    val storageStatsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
    val uid = getAppUid(context, pkgName)
    try {
        val info = context.packageManager.getApplicationInfo(pkgName, 0)
        // Stats are looked up by the volume the app is installed on (storageUuid) and its uid; if
        // the lookup throws, the catch runs and the callback is not called.
        val storageStats = storageStatsManager.queryStatsForUid(info.storageUuid, uid)
        callback(storageStats.cacheBytes)
        Logger.i("FileUtils", "app=${storageStats.appBytes}, data=${storageStats.dataBytes}, cache=${storageStats.cacheBytes}");
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

// getPackageSizeInfo is a hidden API, so it is called through reflection
fun queryCacheSizeLegacy(context: Context, pkgName: String, callback: (Long) -> Unit) {
    try {
        val method = PackageManager::class.java.getMethod("getPackageSizeInfo", String::class.java, IPackageStatsObserver::class.java)
        method.invoke(context.packageManager, pkgName, object : IPackageStatsObserver.Stub() {
            override fun onGetStatsCompleted(pStats: PackageStats?, succeeded: Boolean) {
                if (succeeded && pStats != null) {
                    // The callback fires only for a successful, non-null result; on failure it is
                    // never called.
                    callback(pStats.cacheSize)
                }
            }
        })
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun getAppUid(context: Context, pakName: String): Int {
    return try {
        // Any exception, such as an unknown package name, makes this return -1.
        context.packageManager.getApplicationInfo(pakName, PackageManager.GET_META_DATA).uid
    } catch (e: Exception) {
        e.printStackTrace()
        -1
    }
}
