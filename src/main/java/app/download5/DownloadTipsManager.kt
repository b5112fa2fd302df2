/*
 * Decides whether a download tip should show and reports true or false through callBack. Active
 * download tasks reported by DownloadTipsService answer true at once. Otherwise each cached
 * GameInfo is compared with two sets of already tipped package names read through SpUtils, one for
 * install and one for update. Each path hands exactly one callBack call to ThreadPool.mainThread.
 */
package app.download5

import android.content.Context
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.SpUtils
import logging.Logger

/**
 * Description:下载提示管理类，检查是否有下载任务或未提示的安装、更新任务，并回调结果
 */
class DownloadTipsManager(
    val context: Context,
    private val callBack: (Boolean) -> Unit,
) : DownloadTipsService.DownloadTipsListener {

    override fun onDownloadTasksChanged(packageNames: MutableSet<String>) {
        Logger.i(TAG, "DownloadTipsManager call back")
        // When tasks are active, the game list and the stored tip sets are never read.
        if (packageNames.isNotEmpty()) {
            Logger.i(TAG, "has download task:${packageNames.joinToString("|")}")
            ThreadPool.mainThread {
                callBack.invoke(true)
            }
            return
        }
        val list = GameInfoCache.getAllInfo(context)
        if (list.isNotEmpty()) {
            var hasTip = false
            val updateTips = SpUtils.getInstance(context, SP_DOWNLOAD_TIPS)
                .getSet(SP_KEY_DOWNLOAD_TIPS_UPDATE, HashSet<String>())

            val installTips = SpUtils.getInstance(context, SP_DOWNLOAD_TIPS)
                .getSet(SP_KEY_DOWNLOAD_TIPS_INSTALL, HashSet<String>())

            // return@forEach only ends the lambda for this element, so later games are still
            // checked, but hasTip never resets. The else-if runs only when the first condition is
            // false. An update that can be installed is checked against installTips, not
            // updateTips: with installTips empty and updateTips holding the name, hasTip still
            // becomes true.
            list.forEach {
                if (it.canInstalled(context) && !it.isInstalled()) {
                    if (installTips.contains(it.packageName) == false) {
                        hasTip = true
                        return@forEach
                    }
                } else if (it.needAndCanUpdate(context)) {
                    if (it.isUpdateCanInstalled(context)) {
                        if (installTips.contains(it.packageName) == false) {
                            hasTip = true
                            return@forEach
                        }
                    } else {
                        if (updateTips.contains(it.packageName) == false) {
                            hasTip = true
                            return@forEach
                        }
                    }
                }
            }
            if (hasTip) {
                Logger.i(TAG, "has not tipped update task")
                ThreadPool.mainThread {
                    callBack.invoke(true)
                }
                return
            }
        }
        ThreadPool.mainThread {
            callBack.invoke(false)
        }
    }

    companion object {
        private const val TAG = "DownloadTipsManager"
        private const val SP_DOWNLOAD_TIPS = "sp_download_tips"
        private const val SP_KEY_DOWNLOAD_TIPS_UPDATE = "sp_key_download_tips_update"
        private const val SP_KEY_DOWNLOAD_TIPS_INSTALL = "sp_key_download_tips_install"
    }
}
