/*
 * Declares the download-tips contract. Besides the download callbacks, a controller reports
 * package sets to registered TipsCallback listeners and passes per-game task events to a
 * TaskStatusListener bound to each game.
 */
package com.galtenor.kxqp.support

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.download.decorate.GameDownloadHandler
import com.galtenor.kxqp.ui.data.model.GameInfo

/**
 * 下载提示器的契约类
 */
interface DownloadTipsController : GameDownloadHandler.DownloadCallback {

    /**
     * DownloadTipsChecker implements this and treats a non-empty set as pending downloads.
     */
    interface TipsCallback{
        fun onPackagesReported(packageNames: Set<String>)
    }

    /**
     * Depending on the event, a game arrives either with its full GameInfo or with only its
     * package name.
     */
    interface TaskStatusListener{
        fun onTaskPending(gameInfo: GameInfo)
        fun onTaskStarted(gameInfo: GameInfo)
        fun onTaskPaused(pkgName: String)
        fun onTaskCancelled(pkgName: String)
        fun onTaskProgress(gameInfo: GameInfo)
        fun onTaskFinished(gameInfo: GameInfo)
        fun onTaskFailed(pkgName: String)
        fun onTaskAdded(gameInfo: GameInfo)
        fun onTaskRemoved(pkgName: String)
        fun onTaskInstalled(gameInfo: GameInfo)
        fun onTaskUpdated(gameInfo: GameInfo)
        fun onTaskDeleted(gameInfo: GameInfo)
    }

    /**
     * Returns a controller, so calls can be chained.
     */
    fun withContext(context: Context) : DownloadTipsController

    /**
     * 供外部提供待查询的游戏信息 [GameInfo]
     */
    fun findGameInfo(packageName: String): GameInfo?

    fun addTipsListener(tipsCallback: TipsCallback)

    fun removeTipsListener(tipsCallback: TipsCallback)

    fun bindGameTask(gameInfo: GameInfo, taskStatusListener: TaskStatusListener)

    fun unbindGameTask(gameInfo: GameInfo,taskStatusListener: TaskStatusListener)

    /**
     * The result reaches the caller only through the boolean callback.
     */
    fun startDownloadTips(gamePackageName: String, activity: FragmentActivity, callback: (Boolean) -> Unit)

    fun pauseTask(pkgName: String)

    fun resumeTask(pkgName: String)

}
