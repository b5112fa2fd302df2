/*
 * Loads hot-search entries and paged search results from the app service. Each search hit becomes
 * a GameInfo from GameInfoCache, keyed by package and filled with display fields. Hot search falls
 * back to an empty list, while a failed search returns null.
 */
package app.repository

import android.content.Context
import android.util.Log
import app.download5.GameInfoCache
import com.galtenor.kxqp.network.Api
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.data.model.GameLibraryRankContentItemInfo
import com.galtenor.kxqp.ui.data.model.SearchItemBean

class GameSearchRepository() {

    /*** 获取热搜词条数据 */
    fun fetchHotSearch(): MutableList<GameLibraryRankContentItemInfo> {
        return try {
            Api.getAppService().getHotSearch().execute().body()?.data()?.list ?: mutableListOf()
        } catch (e: Exception) {
            Log.e("GameLibrarySearchRepo", "getHotSearch: $e")
            mutableListOf()
        }
    }

    fun searchGames(context: Context, key: String, page: Int): MutableList<GameInfo>? {
        return try {
            val list = Api.getAppService().doSearch(key, page).execute().body()?.data()?.list
            // A missing list returns null before conversion. Conversion runs inside the try, so
            // its exceptions also end as null.
            convertSearchItems(context, list ?: return null)
        } catch (e: Exception) {
            Log.e("GameLibrarySearchRepo", "getSearchResult: $e")
            null
        }
    }

    private fun convertSearchItems(context: Context, list: List<SearchItemBean>): MutableList<GameInfo> {
        val data: MutableList<GameInfo> = ArrayList()
        for (item in list) {
            // A null pkg throws here. Because the caller wraps this call in its try, one such item
            // makes the whole search return null.
            val gameInfo: GameInfo = GameInfoCache.getInfo(context, item.pkg!!)
            gameInfo.apply {
                desc = item.desc
                icon = item.icon
                name = item.name
                star = item.star
                free = item.price == 0f
                buttonStatus = item.buttonStatus
                buttonText = item.buttonText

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
