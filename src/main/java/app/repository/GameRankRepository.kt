/*
 * Loads rank titles, and the games listed under one rank, from the app service. Each rank item is
 * turned into a GameInfo looked up in GameInfoCache by package and filled with display fields and
 * the third link. Title loading falls back to an empty list, while content loading returns null on
 * failure.
 */
package app.repository

import android.content.Context
import android.util.Log
import app.download5.GameInfoCache
import com.galtenor.kxqp.network.Api
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.data.model.GameLibraryRankContentItemInfo
import com.galtenor.kxqp.ui.data.model.GameLibraryRankTitle

class GameRankRepository(private val context: Context) {

    fun fetchRanks(): MutableList<GameLibraryRankTitle> {
        return try {
            Api.getAppService().getRanks().execute().body()?.data()?.list ?: mutableListOf()
        } catch (e: Exception) {
            Log.e("GameLibraryRankRepo", "getRanks: $e")
            mutableListOf()
        }
    }

    fun fetchRankContent(id: String, page: Int, limit: Int): List<GameInfo>? {
        return try {
            val list = Api.getAppService().getRankContent(id, page, limit).execute().body()?.data()?.list

            // Null here, unlike the empty list in fetchRanks, marks a missing list or a failure.
            convertRankItems(list ?: return null)
        } catch (e: Exception) {
            Log.e("GameLibraryRankRepo", "getRankContent: $e")
            null
        }
    }

    private fun convertRankItems(list: List<GameLibraryRankContentItemInfo>): List<GameInfo> {
        val data: MutableList<GameInfo> = ArrayList()
        for (item in list) {
            val gameInfo: GameInfo = GameInfoCache.getInfo(context, item.pkg)
            gameInfo.apply {
                desc = item.desc
                icon = item.icon
                name = item.name
                star = item.star
                // A price of 0.0 makes free true; any other price, even 0.01, makes it false.
                free = item.price == 0f
                versionName = item.version
                buttonStatus = item.buttonStatus
                buttonText = item.buttonText
                // thirdLink is copied here; the category and search conversions do not copy it.
                thirdLink = item.thirdLink

                // 初始化下载状态
                setInstalled(context, false)
                if (isInstalled) {
                    update(context)
                }
            }
            data.add(gameInfo)
        }
        return data
    }

}
