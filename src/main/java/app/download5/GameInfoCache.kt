/*
 * Keeps one GameInfo per package name behind soft references, so entries may be reclaimed and are
 * then reloaded from the database on demand. The three methods that touch the map are
 * synchronized, and nested calls re-enter the same reentrant lock.
 */
package app.download5

import android.content.Context
import app.repository.GameListQuery
import app.repository.GameRepository
import com.galtenor.kxqp.ui.data.model.GameInfo
import java.lang.ref.SoftReference

class GameInfoCache {
    companion object {
        private var cache: MutableMap<String, SoftReference<GameInfo?>> = HashMap()

        @Synchronized
        fun putInfo(pkgName: String, node: GameInfo?) {
            if (node == null) {
                return
            }
            if (pkgName.isNotEmpty()) {
                val softInfo = cache.get(pkgName)
                val cacheInfo = softInfo?.get()
                // A live entry is updated in place with updateAttr and keeps its identity, so
                // holders of that object see the new values; node itself is not stored.
                if (cacheInfo != null) {
                    cacheInfo.updateAttr(node)
                } else {
                    val info = SoftReference<GameInfo?>(node)
                    cache.put(pkgName, info)
                }
            }
        }

        @Synchronized
        fun getAllInfo(context: Context): List<GameInfo> {
            val list = ArrayList<GameInfo>()
            // With an empty map, the list comes straight from GameListQuery and is not added to
            // the cache.
            if (cache.isEmpty()) {
                val dbList = GameListQuery()
                    .setMode(6)
                    .loadGames(context)

                list.addAll(dbList)
            } else {
                cache.keys.forEach {
                    var info = cache.get(it)?.get()
                    if (info == null) {
                        // The key already exists, so the put inside getInfo only replaces its
                        // value and does not disturb this iteration over keys.
                        info = getInfo(context, it)
                    }
                    list.add(info)
                }
            }
            return list
        }

        fun getGameInfo(context: Context, pkgName: String): GameInfo = getInfo(context, pkgName)

        @Synchronized
        fun getInfo(context: Context, pkgName: String): GameInfo {
            val softRef = cache.get(pkgName)
            var info = softRef?.get()
            if (info == null) {
                info = GameInfo.parseInfoFromDb(context, pkgName)
                GameRepository.initDownState(context, info)
                putInfo(pkgName, info)
            }
            return info
        }
    }
}
