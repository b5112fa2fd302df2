/*
 * Loads game categories, and the games inside one category, from the app service. Each returned
 * item becomes a GameInfo taken from GameInfoCache by package name and filled with the item's
 * display fields. Network or parsing failures are logged and yield empty lists, never exceptions
 * or null.
 */
package app.repository

import android.content.Context
import android.util.Log
import app.download5.GameInfoCache
import com.galtenor.kxqp.network.Api
import com.galtenor.kxqp.ui.data.model.CategoryInfo
import com.galtenor.kxqp.ui.data.model.CategoryItemBean
import com.galtenor.kxqp.ui.data.model.GameInfo

class GameCategoryRepository(private val context: Context) {

    fun fetchCategories(): MutableList<CategoryInfo> {
        return try {
            Api.getAppService().getCategories().execute().body()?.data()?.list ?: mutableListOf()
        } catch (e: Exception) {
            Log.e("GameLibraryCategoryRepo", "getCategories: $e")
            mutableListOf()
        }
    }

    fun fetchCategoryContent(context: Context, page: Int, pageSize: Int, id: String): List<GameInfo> {
        return try {
            val list = Api.getAppService().getCategoryContent(id, page, pageSize).execute().body()?.data()?.list

            // A missing body, data or list returns an empty list directly and skips conversion.
            convertCategoryItems(list ?: return ArrayList())
        } catch (e: Exception) {
            Log.e("GameLibraryCategoryRepo", "getCategoryContent: $e")
            ArrayList()
        }
    }

    private fun convertCategoryItems(list: List<CategoryItemBean>): List<GameInfo> {
        val data: MutableList<GameInfo> = ArrayList()
        for (item in list) {
            // The GameInfo comes from GameInfoCache for each package, and the item fields below
            // are written onto that same object.
            val gameInfo: GameInfo = GameInfoCache.getInfo(context, item.pkg)
            gameInfo.apply {
                desc = item.desc
                icon = item.icon
                name = item.name
                star = item.star
                // Exact float compare: a price of 0.0 gives free true, and 0.01 gives false.
                free = item.price == 0f
                versionName = item.version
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
