package app.stats3

import android.content.Context
import android.os.SystemClock
import app.download5.GameInfoCache
import app.util.GameInfoUtil
import com.galtenor.kxqp.proxy.netwatch.bean.RecordNetDataBean
import com.galtenor.kxqp.statistics.bean.BiBaseBean
import com.galtenor.kxqp.statistics.bean.BiEventEndGameData
import java.net.HttpURLConnection

/**
 * One accelerated game session for the end-game report: it begins with the first network record
 * that the net-watch service takes while a game runs, and ends when the user is back on a page.
 */
object GameSessionTracker {
    private var pkg = ""
    private var startTime = 0L
    private var records = 0
    private var sslocalAlive = true
    private var nodeAlive = true
    private var sslocalDieTime = 0

    @Synchronized
    fun recordNetData(context: Context, record: RecordNetDataBean) {
        val game = GameInfoUtil.getCachedGamePkg(context)
        // A record of another game starts a new session.
        if (game != pkg || startTime == 0L) {
            pkg = game
            startTime = SystemClock.elapsedRealtime()
            records = 0
            sslocalAlive = true
            sslocalDieTime = 0
        }
        records++
        if (!record.isSslocalAlive && sslocalDieTime == 0) {
            sslocalDieTime = ((SystemClock.elapsedRealtime() - startTime) / 1000).toInt()
        }
        sslocalAlive = record.isSslocalAlive
        // The game node answers the full-link ping with 200.
        nodeAlive = record.fullLinkGameCode == HttpURLConnection.HTTP_OK
    }

    /** The session's end-game data for [page], or null when no session ran; the session ends. */
    @Synchronized
    fun endGameSession(context: Context, page: String): BiBaseBean? {
        if (startTime == 0L || pkg.isEmpty()) return null
        val data = BiEventEndGameData().apply {
            current_page = page
            game_packagename = pkg
            game_version = GameInfoCache.getGameInfo(context, pkg).versionCode.toString()
            game_duration = ((SystemClock.elapsedRealtime() - startTime) / 1000).toInt()
            node_IP = GameInfoUtil.getGameIp(context, pkg) ?: ""
            node_area = GameInfoUtil.getDlAreaName(context, pkg) ?: ""
            down_IP = GameInfoUtil.getDlIp(context, pkg) ?: ""
            load_IP = GameInfoUtil.getLoginIp(context, pkg) ?: ""
            is_sslocal_alive = if (sslocalAlive) "成功" else "失败"
            is_node_alive = if (nodeAlive) "成功" else "失败"
            sslocal_die_duration = sslocalDieTime
            game_net_data_time = records
        }
        startTime = 0L
        pkg = ""
        return data
    }
}
