/*
 * Builds the map of installed, non-system game packages, choosing the candidate package list by AB
 * flags. Flag 3 hands off to a uid scan. Otherwise flag 2 takes the server whitelist, which is
 * cached in memory after the first non-empty reply, and any other case reads the bundled asset
 * list. filterInstalledApps then keeps only the names the package manager resolves.
 */
@file:JvmName("SmartAppHelper")

package app.util

import abtest.AbUtil
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.SystemClock
import app.log.Logger
import com.galtenor.kxqp.network.Api
import java.util.LinkedList

/*
 * 智能应用管理
 * 实现：
 * - 读取主机应用列表
 * - 读取推荐游戏列表
 * - 检测游戏安装状态
 */

private const val LOG_TAG = "SmartAppHelper"

private const val TOP_GAMES_FILE_NAME = "topgames.txt"

private val cachedWhitePkgs = ArrayList<String>()

/**
 * 读取已安装的游戏
 * - 按 AB 分组选择扫描方式或游戏列表来源
 * - 过滤出已安装的非系统应用
 */
fun getInstalledGames(context: Context, limit: Int): Map<String, PackageInfo> {
    // Flags are checked in the order 3, 2, 1, and the first true one decides the source.
    return if (AbUtil.getBoolean("AV", 3)) {
        PackageScanner.scanPackagesByUid(context)
    } else {
        val topGames = if (AbUtil.getBoolean("AV", 2)) {
            getTopGames(limit)
        } else {
            val abValue = if (AbUtil.getBoolean("AV", 1)) {
                1000
            } else {
                // With flag 1 off the limit is 0, so readTopGames returns an empty list and the
                // result is an empty map.
                0
            }
            readTopGames(context, abValue)
        }
        // 已安装游戏
        filterInstalledApps(context, topGames)
    }
}

/**
 * 过滤已安装的应用列表
 */
fun filterInstalledApps(context: Context, packages: List<String>): Map<String, PackageInfo> {
    val startTime = SystemClock.uptimeMillis()
    val packageManager = context.packageManager
    val apps = HashMap<String, PackageInfo>()
    packages.forEach { pkg ->
        try {
            val packageInfo = packageManager.getPackageInfo(pkg, 0)
            // The and runs before the comparison, so a package is kept only when its FLAG_SYSTEM
            // bit is clear.
            if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM <= 0) {
                apps[pkg] = packageInfo
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // 未安装，跳过
        }
    }
    val cost = SystemClock.uptimeMillis() - startTime
    Logger.d(LOG_TAG, "games size=${packages.size}, map=${apps.keys}")
    Logger.d(LOG_TAG, "getInstalledApps size=${apps.size}, cost=$cost")
    return apps
}

/**
 * 获取已安装的极速游戏列表
 */
fun getInstalledTopGames(context: Context): Map<String, PackageInfo> {
    return filterInstalledApps(context, readTopGames(context, 1000))
}

/**
 * 从本地文件读取游戏列表
 */
fun readTopGames(context: Context, limit: Int): List<String> {
    val startTime = SystemClock.uptimeMillis()
    val games = LinkedList<String>()
    // 读取本地游戏列表文件
    val reader = context.assets.open(TOP_GAMES_FILE_NAME).bufferedReader()
    // Reads at most limit lines and stops early at end of file; a limit of 0 gives an empty list.
    for (index in 0 until limit) {
        val line = reader.readLine() ?: break
        games += line
    }
    reader.close()
    val cost = SystemClock.uptimeMillis() - startTime
    Logger.d(LOG_TAG, "getTopGames size=${games.size}, cost=$cost")
    return games
}

/**
 * 获取极速游戏列表
 */
fun getTopGames(limitCount: Int): List<String> {
    getTopGamesFromServer()
    // Example: with 50 cached names and limitCount 20, this returns the first 20 as a subList of
    // the cache. With 10 cached, it returns the cache itself.
    return if (cachedWhitePkgs.size > limitCount) {
        Logger.d(LOG_TAG, "topGames size: $limitCount")
        cachedWhitePkgs.subList(0, limitCount)
    } else {
        Logger.d(LOG_TAG, "topGames size: ${cachedWhitePkgs.size}")
        cachedWhitePkgs
    }
}

/**
 * 从服务端获取游戏白名单
 */
private fun getTopGamesFromServer() {
    // The request runs only while the cache is empty. An empty or failed reply leaves the cache
    // empty, so the next call asks the server again.
    if (cachedWhitePkgs.isEmpty()) {
        try {
            val whitePkgResponse = Api.getAppService().getWhitePkg().execute()
            val whitePkgs = whitePkgResponse?.body()?.data()?.pkgs
            if (whitePkgs != null) {
                if (whitePkgs.isNotEmpty()) {
                    cachedWhitePkgs.clear()
                    cachedWhitePkgs.addAll(whitePkgs)
                }
                Logger.d(LOG_TAG, "getWhitePkg size: ${whitePkgs.size}")
            }
        } catch (e: Exception) {
            Logger.e(LOG_TAG, "getTopGamesFromServer: $e")
        }
    }
}
