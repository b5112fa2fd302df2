/*
 * Fetches one game's details by package and copies the download path, state, position and size
 * from the matching GameInfoCache entry onto the result. It then records the game's id in
 * preferences under a key built from its package name.
 */
package app.repository

import android.content.Context
import app.download5.GameInfoCache
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.network.Api
import com.galtenor.kxqp.ui.data.model.GameDetailsInfo

// 游戏详情
class GameDetailRepository(val context: Context) {
    fun fetchGameDetail(pkg: String): GameDetailsInfo? {
        val data = try {
            val response = Api.getAppService().getGameDetail(pkg).execute()
            response?.body()?.data()
        } catch (_: Exception) {
            return null
        }
        if (data == null) {
            return null
        }

        // pkgname must be non-null. This line is outside the try, so a null here throws to the
        // caller instead of returning null.
        val gameInfoCache = GameInfoCache.getInfo(context, data.pkgname!!).apply {
            // 初始化下载状态
            setInstalled(context, false)
            if (isInstalled) {
                update(context)
            }
        }

        data.downPath = gameInfoCache.downPath
        data.downState = gameInfoCache.downState
        data.downloadPosition = gameInfoCache.currentPosition
        data.size = gameInfoCache.size.toString()

        // 记录游戏id
        SpUtils.getInstance(context, "sp_game_appids")
            .commitString("$SP_KEY_GAME_APPID_PKG_${data.pkgname}", data.id)
        return data
    }

    companion object {
        private const val SP_KEY_GAME_APPID_PKG_ = "SP_KEY_GAME_APPID_PKG_" // 游戏appid缓存key
    }
}
