/*
 * Loads the locally cached games on a coroutine, keeps the ones that are downloading, updatable or
 * ready to install, sorts them and hands the list to the view on the main thread. The isLoading
 * flag is what makes repeated calls return early. The view is told to show loading before the work
 * starts and to hide it right before the list arrives.
 */
package com.galtenor.kxqp.ui.presenter

import android.content.Context
import app.download5.GameInfoCache
import app.util.GameInfoUtil
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.presenter.base.BasePresenterWithCoroutine
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadManagerPresenter(view: DownloadView) : BasePresenterWithCoroutine<DownloadManagerPresenter.DownloadView>(view) {
    /**
     * Set before the coroutine launches and cleared only on the main thread after the list is
     * shown, so a second call during a load does nothing.
     */
    var isLoading = false

    interface DownloadView : BasePresenterWithCoroutine.PresenterView {
        fun showGameList(data: List<GameInfo>)
        fun showLoading(show: Boolean)
        val context: Context
    }

    fun loadLocalDownloadData() {
        if (isLoading) return
        view.showLoading(true)
        isLoading = true
        launch {
            val list: List<GameInfo> = GameInfoCache.getAllInfo(view.context)
            val showList: ArrayList<GameInfo> = ArrayList()
            val containsSet: LinkedHashSet<String> = LinkedHashSet()
            for (info in list) {
                val state = info.downState

                // keep games that are downloading, updatable or ready to install, once per package
                val isInDownloadState = (state == 2 || state == 1 || state == 8 || 
                        info.needAndCanUpdate(view.context) || 
                        (info.canInstalled(view.context) && !info.isInstalled))
                // The first qualifying entry per package, in the order getAllInfo returns them,
                // wins. A later entry with the same packageName is dropped even if its state
                // differs.
                if(isInDownloadState && !containsSet.contains(info.packageName)){
                    showList.add(info)
                    containsSet.add(info.packageName)
                }
            }

            // Entries in the middle of downloading come first, then those whose base APK file
            // exists, then the rest. Within each group a higher startCount comes first: for
            // startCounts 5 and 3 the comparator returns 3 - 5 = -2, so 5 sorts ahead. The file
            // check hits the disk on every comparison.
            showList.sortWith { o1: GameInfo, o2: GameInfo ->
                if (o1.duringDownload()) {
                    if (o2.duringDownload()) (o2.startCount - o1.startCount).toInt() else -1
                } else if (File(GameInfoUtil.getBaseApkPath(view.context, o1.packageName)).exists()) {
                    if (o2.duringDownload()) 1 else {
                        if(File(GameInfoUtil.getBaseApkPath(view.context, o2.packageName)).exists()){
                            (o2.startCount - o1.startCount).toInt()
                        }else -1
                    }
                } else {
                    if (o2.duringDownload() || File(GameInfoUtil.getBaseApkPath(view.context, o2.packageName)).exists()) {
                        1
                    } else (o2.startCount - o1.startCount).toInt()
                }
            }

            // View callbacks and the isLoading reset run on the main thread after sorting
            // finishes.
            withContext(Dispatchers.Main){
                view.showLoading(false)
                view.showGameList(showList)
                isLoading = false
            }

        }

    }


}
