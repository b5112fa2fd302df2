/*
 * Remembers the game package last entered and lets each page class ask once whether it returns
 * from that game within a window of seconds.
 */
package app.util

import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

/**
 * 游戏页面返回信息跟踪器
 * 仅适用于玩游戏页面及其相关页面进行返回值跟踪
 */
object GameReturnTracker {
    private var currentPkg = ""
    private var enterTime = AtomicLong(0)
    private val requestedClasses = mutableSetOf<String>()

    /**
     * 判断是否是从游戏返回
     * @param src 调用起src页面
     * @return true表示是从游戏返回且是第一次请求
     */
    fun isBackFromGame(src: Class<*>): Boolean {
        return isBackFromGameWithin(src)
    }

    /**
     * 判断是否是指定时间内从游戏返回
     * @param src 调用起src页面
     * @param timeInterval 时间间隔，单位秒
     * @return true表示是从游戏返回且是第一次请求
     */
    fun isBackFromGameWithin(src: Class<*>, timeInterval: Int = 60): Boolean {
        if (currentPkg.isNotEmpty()) {
            // The window starts at the first check after enterGame, not at enterGame: if the first
            // check is at 100 s, another class asking at 150 s gets true, and one asking at 170 s
            // gets false.
            if (enterTime.get() == 0L) {
                enterTime.set(System.currentTimeMillis() / 1000)
            }

            // 只有当是第一次请求且在时间范围内，才返回true
            val result = !requestedClasses.contains(src.name) &&
                    abs(System.currentTimeMillis() / 1000 - enterTime.get()) <= timeInterval

            // 记录请求的class
            requestedClasses.add(src.name)

            return result
        }
        // With no package entered, every check is false and nothing is recorded.
        return false
    }

    /**
     * 进入游戏页面时调用
     * @param pkg 进入的游戏包名
     */
    fun enterGame(pkg: String) {
        currentPkg = pkg
        enterTime.set(0)
        requestedClasses.clear()
    }

    /**
     * 获取当前游戏包名
     */
    fun getCurrentPkg() = currentPkg
}
