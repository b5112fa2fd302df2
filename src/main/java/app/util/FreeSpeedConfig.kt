/*
 * Decides whether a game package may be accelerated by combining two server-supplied package
 * lists, VIP status, the "AX" AB flags and a free-speed window earned by watching ads. loadConfig
 * first restores both lists from a JSON cache in SharedPreferences, then replaces them from the
 * network and rewrites the cache. refreshWatchProgress turns the server's end and now times into a
 * deadline on the elapsedRealtime clock and posts the progress to watchVideoProgress. The
 * remaining-time queries read only that deadline, so they report zero until a refresh succeeds.
 * loadConfig and refreshWatchProgress block on execute(), and refreshWatchProgressAsync moves the
 * refresh onto ThreadPool.io.
 */
package app.util

import abtest.AbUtil
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.GsonUtils
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.network.Api
import com.galtenor.kxqp.ui.data.model.ConfigPkgsBean
import com.galtenor.kxqp.ui.data.model.WatchVideoListBean
import com.galtenor.kxqp.ui.vip.VipManager
import vip.reportIdDuration

object FreeSpeedConfig {
    val watchVideoProgress = MutableLiveData<WatchVideoListBean?>()
    private var freeSpeedPkgs = arrayListOf<String>()
    val onlyVipSpeedPkgs = arrayListOf<String>()
    /** 看广告免费加速截止时间（[SystemClock.elapsedRealtime] 基准），0 表示无加速 */
    private var freeSpeedDeadline: Long = 0L

    /**
     * @param type 类型，非1时直接返回true
     * @param packageName 包名
     * */
    @JvmStatic
    fun canAccelerate(context: Context, packageName: String, type: Int): Boolean {
        // Any type other than 1 passes. For type 1, a free package or a VIP passes; otherwise the
        // ad window must be active and the package must not be VIP-only. Example: type 1, not VIP,
        // 2h left, package in neither list gives true.
        return type != 1 || isFreeSpeedPkg(packageName) ||
                VipManager.getInstance(context).isVip() ||
                (isFreeSpeedActive() && !isOnlyVipSpeedPkg(packageName))
    }

    /** 广告值置"否"；节点缓存"否"；节点无缓存"是" */
    @JvmStatic
    fun canAccelerateWithAds(context: Context, packageName: String, type: Int): Boolean {
        // This adds the AB experiment "AX" to the canAccelerate rules: group 1 always allows, and
        // group 2 allows only while GameInfoUtil reports no node cache.
        return type != 1
                || isFreeSpeedPkg(packageName)
                || VipManager.getInstance(context).isVip()
                || AbUtil.isAbEffective("AX", 1)
                || (AbUtil.isAbEffective("AX", 2)
                        && !GameInfoUtil.hasNodeCache(context))
                || (isFreeSpeedActive() && !isOnlyVipSpeedPkg(packageName))
    }

    @JvmStatic
    fun isFreeSpeedPkg(packageName: String): Boolean = freeSpeedPkgs.contains(packageName)
    @JvmStatic
    fun isOnlyVipSpeedPkg(packageName: String): Boolean = onlyVipSpeedPkgs.contains(packageName)
    @JvmStatic
    fun requiresVipPkg(context: Context, packageName: String, type: Int): Boolean {
        // Unlike needsVip, this ignores the VIP-only list, so a VIP-only package still reports
        // that it requires VIP.
        return type == 1 && !isFreeSpeedPkg(packageName) && !VipManager.getInstance(context).isVip()
    }

    @JvmStatic
    fun needsVip(context: Context, packageName: String, type: Int): Boolean {
        // A package in the VIP-only list returns false here, even for a user who is not VIP.
        return type == 1
                && !isFreeSpeedPkg(packageName)
                && !isOnlyVipSpeedPkg(packageName)
                && !VipManager.getInstance(context).isVip()
    }

    @JvmStatic
    fun loadConfig(context: Context) {
        val sp = SpUtils.getInstance2(context, "sp_configuration")
        // 先恢复上次缓存，确保网络不可用时也有 free_speed 数据
        val cached = sp.getString("sp_key_acc_game_config", "")
        if (!TextUtils.isEmpty(cached)) {
            val bean = GsonUtils.fromJson<ConfigPkgsBean>(cached, ConfigPkgsBean::class.java)
            // A missing or empty list in the cache leaves the in-memory list as it is; cached
            // entries are added to it, not swapped in.
            bean?.free_speed_pkg?.takeIf { it.isNotEmpty() }?.let { freeSpeedPkgs.addAll(it) }
            bean?.only_vip_speed_pkg?.takeIf { it.isNotEmpty() }?.let { onlyVipSpeedPkgs.addAll(it) }
        }
        // 网络拉取新配置
        try {
            // Any network or parse exception is swallowed, so the lists keep whatever the cache
            // supplied.
            val resp = Api.getAppService().getConfigPkgs().execute()
            if (resp.isSuccessful && resp.body()?.code() == 1) {
                val data = resp.body()?.data()
                if (data != null) {
                    // An empty list from the server keeps the current list rather than clearing
                    // it, yet the whole response is still written to the cache below.
                    data.free_speed_pkg?.takeIf { it.isNotEmpty() }?.let {
                        freeSpeedPkgs.clear()
                        freeSpeedPkgs.addAll(it)
                    }
                    data.only_vip_speed_pkg?.takeIf { it.isNotEmpty() }?.let {
                        onlyVipSpeedPkgs.clear()
                        onlyVipSpeedPkgs.addAll(it)
                    }
                    sp.putString("sp_key_acc_game_config", GsonUtils.toJson(data))
                }
            }
        } catch (_: Exception) {}
    }

    @JvmStatic
    fun refreshWatchProgressAsync() {
        ThreadPool.io { refreshWatchProgress() }
    }

    @JvmStatic
    fun refreshWatchProgress() {
        try {
            val resp = Api.getAppService().getAdWatchProgress().execute()
            if (resp.isSuccessful && resp.body()?.code() == 1) {
                val data = resp.body()?.data()
                if (data != null) {
                    // Server times are in seconds and are subtracted from each other, so the
                    // device wall clock is not involved. Example: speed_end_time 1000 and now_time
                    // 400 give 600000 ms.
                    val durationMillis = (data.speed_end_time - data.now_time) * 1000L
                    // If the end time is before the server's now, the deadline lands in the past
                    // and the remaining time reads 0.
                    freeSpeedDeadline = SystemClock.elapsedRealtime() + durationMillis
                    // postValue is used because this runs on a worker thread; observers receive
                    // the value later, on the main thread.
                    watchVideoProgress.postValue(data)
                    reportIdDuration(durationMillis)
                    return
                }
            }
        } catch (_: Exception) {}
        // Any failure posts null, but freeSpeedDeadline keeps its previous value.
        watchVideoProgress.postValue(null)
    }

    /** 剩余免费加速时长（毫秒），0 表示无加速 */
    fun getRemainingFreeSpeedMillis(): Long {
        val remaining = freeSpeedDeadline - SystemClock.elapsedRealtime()
        // The result is clamped so that an expired or never-set deadline reads as 0 and never goes
        // negative.
        return if (remaining > 0L) remaining else 0L
    }

    fun isFreeSpeedActive(): Boolean = getRemainingFreeSpeedMillis() > 0L
    /** 剩余加速时长 < 24h */
    fun isFreeSpeedEndingSoon(): Boolean {
        val r = getRemainingFreeSpeedMillis()
        // 86400000 ms is 24 hours, so this holds only while some time remains and less than a day
        // is left.
        return r > 0L && r < 86400000L
    }

    /** 第 N 次看广告能获得的免费加速时长，未配置返回 0 */
    fun getWatchVideoDuration(watchNum: Int): Long {
        // This reads the last delivered LiveData value; a value just posted from a worker may not
        // be visible yet. It returns 0 when there is no progress or no entry has that watch_num.
        return watchVideoProgress.value?.watch_video_progress
            ?.find { it.watch_num == watchNum }?.getDuration() ?: 0L
    }
}
