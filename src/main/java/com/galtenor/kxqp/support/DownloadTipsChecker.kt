/*
 * Decides whether a download tip is due. Each package report from the tips controller becomes a
 * boolean posted through BackgroundExecutor to callBack. Reported packages give true at once; an
 * empty set starts a scan of cached or queried games against the install and update sets already
 * stored in sp_download_tips.
 */
package com.galtenor.kxqp.support

import android.content.Context
import com.galtenor.kxqp.executor.BackgroundExecutor
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SpUtils

class DownloadTipsChecker (
    val context: Context,
    private val callBack : (updating : Boolean) -> Unit
) : DownloadTipsController.TipsCallback {

    companion object {
        private const val TAG = "DownloadTipsManager"

    }


    override fun onPackagesReported(packageNames: Set<String>) {
        LogUtil2.i(TAG, "DownloadTipsManager call back")
        if(packageNames.isNotEmpty()){//有下载任务时不判断包含关系
            LogUtil2.i(TAG, "has download task:${packageNames.joinToString("|")}")
            BackgroundExecutor.post {
                callBack.invoke(true)
            }
        } else {
            // When the cache is empty, this queries the database for up to six games.
            val gameInfoList = GameInfoCache.getAll(context)
            val hasDownloadTask = if (gameInfoList.isNullOrEmpty()) {
                 false
            } else {
                val updateTipsList = SpUtils.getInstance(
                    context,
                    "sp_download_tips"
                ).getSet("sp_key_download_tips_update", HashSet<String>())
                val installTipsList = SpUtils.getInstance(
                    context,
                    "sp_download_tips"
                ).getSet("sp_key_download_tips_install", HashSet<String>())

                var hasUnTipped = false
                for(gameInfo in gameInfoList) {
                    // A game that can be installed but is not installed checks the install set. A
                    // needed update checks the install set once its package can be installed, and
                    // the update set before that; other games are skipped. For example, a game in
                    // the update set whose update can now be installed, but which is missing from
                    // the install set, counts as not yet tipped.
                    val isUnTipped = if(gameInfo.canInstalled(context) && !gameInfo.isInstalled()){
                        !installTipsList.contains(gameInfo.packageName)
                    } else if(gameInfo.needAndCanUpdate(context)) {
                        if(gameInfo.isUpdateCanInstalled(context)) {
                            !installTipsList.contains(gameInfo.packageName)
                        } else {
                            !updateTipsList.contains(gameInfo.packageName)
                        }
                    } else {
                        continue
                    }
                    if(isUnTipped){
                        hasUnTipped = true
                        // The first game not yet tipped settles the answer.
                        break
                    }
                }
                hasUnTipped
            }
            if(hasDownloadTask){
                LogUtil2.i(TAG, "has not tipped update task")
            }
            BackgroundExecutor.post {
                callBack.invoke(hasDownloadTask)
            }
        }
    }
}
