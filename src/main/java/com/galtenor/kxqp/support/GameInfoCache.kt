/*
 * Keeps a process-wide map from package name to GameInfo held by soft references, and loads
 * missing or garbage-collected entries from the database. Every method locks the companion, so
 * getAll can call getOrLoad under the same lock.
 */
package com.galtenor.kxqp.support

import android.content.Context
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.repository.GameInfoQuery
import com.galtenor.kxqp.ui.repository.RankingRepository
import java.lang.ref.SoftReference

/**
 * [GameInfo] 的缓存类
 */
class GameInfoCache {

    companion object {

        private var gameInfoCache: MutableMap<String, SoftReference<GameInfo>> = HashMap()

        @Synchronized
        fun getOrLoad(context: Context,pkgName : String) : GameInfo{
            // A cleared reference reads as null, so the entry is parsed again, given its native
            // download info and stored. An empty pkgName is never stored, so it reloads on every
            // call.
            return getCached(pkgName) ?: GameInfo.parseInfoFromDb(context,pkgName).apply {
                RankingRepository.initNativeDownInfo(context,this)
                putCached(pkgName,this)
            }
        }

        @Synchronized
        fun getCached(pkgName: String) : GameInfo? {
            return gameInfoCache[pkgName]?.get()
        }

        @Synchronized
        fun putCached(pkgName: String, gameInfo: GameInfo?) {
            if(gameInfo == null || pkgName.isEmpty()) return
            val cachedInfo = gameInfoCache[pkgName]?.get()
            // A live entry is updated in place, so holders of the cached object see the new
            // attributes.
            if(cachedInfo == null) {
                gameInfoCache[pkgName] = SoftReference(gameInfo)
            } else {
                // 已有缓存时直接更新缓存中的信息
                cachedInfo.updateAttr(gameInfo)
            }
        }

        @Synchronized
        fun getAll(context: Context) : List<GameInfo>{
            val list = mutableListOf<GameInfo>()
            // Queried games are returned but not cached, so an empty cache stays empty after this
            // call.
            if(gameInfoCache.isEmpty()){
                val gameInfoList = GameInfoQuery.Builder()
                    .limit(6)
                    .query(context)
                list.addAll(gameInfoList)
            } else {
                for(pkg in gameInfoCache.keys){
                    gameInfoCache[pkg]?.get()?.let { list.add(it) } ?: getOrLoad(context,pkg).let { list.add(it) }
                }
            }

            return list
        }
    }
}
