/*
 * Decides whether a download tip is still due and reports the answer through callBack. It listens
 * for download-pool changes. Any package left in the pool gives true at once. Otherwise it checks
 * every GameInfo from GlobalGameInfoManager against the two package sets saved under
 * sp_download_tips. It gives true if a game with a pending install or update is missing from the
 * set that matches that action.
 */
package com.galtenor.kxqp.support

import android.content.Context
import com.galtenor.kxqp.gs.util.LogUtil
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.thpool.ThreadPool

/**
 * callBack is only ever invoked from a block handed to ThreadPool.ui, never directly from
 * onChanged.
 */
class DownloadTipsManager(val context: Context, val callBack: (Boolean) -> Unit): IGlobalDownloadSupport.OnDownloadPoolChange {

    companion object {
        const val TAG = "DownloadTipsManager"
    }

    override fun onChanged(packageNames: Set<String>) {
        LogUtil.i(TAG, "DownloadTipsManager call back")
        // Any package in the pool is enough, so the saved tip sets are not read in this case.
        if (packageNames.isNotEmpty()) {
            LogUtil.i(TAG, "has download task:${packageNames.joinToString(separator = "|")}")
            ThreadPool.ui {
                callBack(true)
            }
        } else {
            val allGameInfo = GlobalGameInfoManager.getAllGameInfo(context)
            if (allGameInfo.isNotEmpty()) {
                //判断是否需要提示更新也要考虑用户已经提示过了的忽略
                val updateTips = SpUtils.getInstance(context, "sp_download_tips").getSet("sp_key_download_tips_update", HashSet<String>())
                //判断是否需要提示安装也要考虑用户已经提示过了的忽略
                val installTips = SpUtils.getInstance(context, "sp_download_tips").getSet("sp_key_download_tips_install", HashSet<String>())
                var hasTipTask = false
                for (gameInfo in allGameInfo) {
                    // A game counts as already tipped when its package is in the set that matches
                    // its pending action. That is installTips for an installable game not yet
                    // installed or for an installable update, and updateTips for an update that
                    // cannot yet be installed. For example, an installable game missing from
                    // installTips makes needMonitor false.
                    val needMonitor = if (gameInfo.canInstalled(context) && !gameInfo.isInstalled()) {
                        installTips.contains(gameInfo.packageName)
                    } else if (gameInfo.needAndCanUpdate(context)) {
                        if (gameInfo.isUpdateCanInstalled(context)) {
                            installTips.contains(gameInfo.packageName)
                        } else {
                            updateTips.contains(gameInfo.packageName)
                        }
                    } else {
                        //不需要安装也不用升级
                        true
                    }
                    // The first untipped game ends the scan, so the games after it are not
                    // checked.
                    if (!needMonitor) {
                        LogUtil.i(TAG, "has not tipped update task")
                        hasTipTask = true
                        break
                    }
                }
                if (hasTipTask) {
                    ThreadPool.ui {
                        callBack(true)
                    }
                } else {
                    ThreadPool.ui {
                        callBack(false)
                    }
                }
            } else {
                // With no known games there is nothing to tip, so the answer is false.
                ThreadPool.ui {
                    callBack(false)
                }
            }
        }
    }
}
