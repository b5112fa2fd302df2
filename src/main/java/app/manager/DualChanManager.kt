/*
 * Holds one process-wide dual-channel mode, resolved from the saved preference or from AB
 * experiment groups, and lets callers switch it. The single instance is created lazily under a
 * lock and keeps the application context. Switching saves the new mode. If the last cached game is
 * still accelerating and can be sped up, switching also reloads that game's node on an IO thread.
 */
package app.manager

import android.content.Context
import app.download5.GameInfoCache
import app.util.GameInfoUtil
import abtest.AbUtil
import lanvezo.NodeReloader
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.SpUtils
import proxy.AccelerationManager

/**
 * 双通道加速模式管理，用户选择的模式保存在 sp_dual_chan 中
 */
class DualChanManager private constructor(context: Context) {
    private val context = context.applicationContext
    /**
     * -1 means unresolved and 1 means the dual channel is open; AA group 1 maps to 0.
     * initDefaultMode only fills this while it is still -1.
     */
    internal var mode = -1

    init {
        initDefaultMode()
    }

    companion object {
        @Volatile
        private var instance: DualChanManager? = null

        @JvmStatic
        fun getInstance(context: Context): DualChanManager {
            // Double-checked: the volatile read skips locking once an instance exists, and the
            // second check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                return instance ?: create(context).also { instance = it }
            }
        }

        fun create(context: Context) = DualChanManager(context)

        @JvmStatic
        fun fromContext(context: Context) = getInstance(context)
    }

    /**
     * 上次加速的游戏若可加速，则在 IO 线程重新加载其节点
     */
    fun restoreLastAccSpeed() {
        val pkg = GameInfoUtil.getCachedGamePkg(context)
        if (pkg.isNullOrEmpty()) {
            return
        }
        val cachedInfo = GameInfoCache.getInfo(context, pkg)
        if (AccelerationManager.CoreInstance.getAcceleratingGames().containsKey(pkg) &&
            cachedInfo.canSpeed == 1) {
            ThreadPool.io {
                NodeReloader.reloadNode(context, pkg)
            }
        }
    }

    private fun getSavedMode(): Int {
        return SpUtils.getInstance(context, "sp_dual_chan")
                .getInt("sp_key_user_selected_dual_chan_mode", -1)
    }

    fun isDualChanOpen(): Boolean {
        return mode == 1
    }

    fun saveMode(newMode: Int) {
        SpUtils.getInstance(context, "sp_dual_chan")
            .commitInt("sp_key_user_selected_dual_chan_mode", newMode)
    }

    /**
     * 初始化加速模式
     */
    fun initDefaultMode() {
        // 如果当前模式非默认值，则不处理
        if (mode != -1) {
            return
        }
        val savedMode = getSavedMode()
        // 如果有保存的模式，优先使用保存的模式
        if (savedMode != -1) {
            mode = savedMode
            return
        }
        // If neither AA group applies, mode stays -1, so a later initDefaultMode call reads the
        // preference and the AB groups again.
        mode = when {
            // 优先判断AA实验分组2
            AbUtil.isAbEffective("AA", 2) -> {
                1
            }
            // 其次判断AA实验分组1
            AbUtil.isAbEffective("AA", 1) -> {
                0
            }
            // 最后默认值-1
            else -> {
                -1
            }
        }
    }

    fun switchMode(toBeSwitch: Int): Boolean {
        if (mode == toBeSwitch) {
            // 重复设置
            return false
        }
        mode = toBeSwitch
        // A repeated value returns false above without touching storage; otherwise the mode is
        // saved before the last game's node is reloaded.
        saveMode(toBeSwitch)
        restoreLastAccSpeed()
        return true
    }
}
