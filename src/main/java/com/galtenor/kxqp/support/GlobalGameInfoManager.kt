/*
 * Caches GameInfo objects by package name behind soft references, so the garbage collector may
 * clear them. Every function is @Synchronized on the companion object. getGameInfo fills a missing
 * or cleared entry from the database through GameInfo.parseInfoFromDb and
 * GameRepository.initDownState, then stores it with addGameInfo. The list functions read the live
 * map. getAllGameInfo refills cleared entries, while getAllNeedUpdateApps skips them.
 */
package com.galtenor.kxqp.support

import android.content.Context
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.repository.MyGameRepository
import app.repository.GameRepository
import java.lang.ref.SoftReference

/**
 * 游戏应用信息的全局管理器
 */
 class GlobalGameInfoManager {

    companion object {
        private var gameInfoCache: MutableMap<String, SoftReference<GameInfo?>> = HashMap()

        @Synchronized
        fun getGameInfo(context: Context, pkgName: String): GameInfo {
            // A cleared soft reference reads as null here and is reparsed just like a missing key.
            val cached: GameInfo? = gameInfoCache[pkgName]?.get()
            val cache: GameInfo? =
                if (cached == null) {
                    val parseInfoFromDb = GameInfo.parseInfoFromDb(context, pkgName)
                    GameRepository.initDownState(context, parseInfoFromDb)
                    addGameInfo(pkgName, parseInfoFromDb)
                    parseInfoFromDb
                } else {
                    cached
                }
            // addGameInfo ignores a null parse, so nothing is cached and the !! throws.
            return cache!!
        }

        @Synchronized
        fun getGameInfoOnlyCache(pkgName: String): GameInfo? {
            // Never reaches the database; it returns null both for an unknown package and for one
            // whose reference was cleared.
            return if (!gameInfoCache.containsKey(pkgName) || gameInfoCache[pkgName]?.get() == null) {
                null
            } else {
                gameInfoCache[pkgName]?.get()
            }
        }

        @Synchronized
        fun addGameInfo(pkgName: String, gameInfo: GameInfo?) {
            if (gameInfo == null || pkgName.isEmpty()) {
                return
            }
            // A live entry is updated in place through updateAttr rather than replaced, so callers
            // already holding that GameInfo object see the new attributes.
            if (!gameInfoCache.containsKey(pkgName) || gameInfoCache[pkgName]?.get() == null) {
                gameInfoCache[pkgName] = SoftReference(gameInfo)
            } else {
                //已经存在数据则更新属性
                gameInfoCache[pkgName]?.get()?.updateAttr(gameInfo)
            }
        }

        @Synchronized
        fun getAllGameInfo(context: Context): List<GameInfo> {
            val tmpList = mutableListOf<GameInfo>()
            // Rows loaded here from MyGameRepository are returned but not put into the cache.
            if (gameInfoCache.isEmpty()) {
                //数据库拉一份过来
                val tmp = MyGameRepository.Builder().setType(6).build(context)
                tmpList.addAll(tmp)
            }else{
                gameInfoCache.forEach {
                    val info = it.value.get()
                    if (info == null) {
                        // getGameInfo is also synchronized, and the lock is reentrant. Its put
                        // replaces the value of a key that already exists rather than adding a
                        // key, so the map does not change shape during forEach.
                        tmpList.add(getGameInfo(context, it.key))
                    } else {
                        tmpList.add(info)
                    }
                }
            }
            return tmpList
        }

        @Synchronized
        fun getAllNeedUpdateApps(context: Context): List<GameInfo> {
            val tmpList = mutableListOf<GameInfo>()
            //去重用
            val set = mutableSetOf<String>()
            gameInfoCache.values.forEach {
                val info = it.get()
                if (info != null && info.needAndCanUpdate(context) && !set.contains(info.packageName)) {
                    tmpList.add(info)
                    set.add(info.packageName)
                }
            }
            return tmpList
        }
    }
}
