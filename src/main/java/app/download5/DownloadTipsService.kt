/*
 * Declares the contract between the download-tip UI and the download logic. Callers bind a
 * Context, register DownloadTipsListener instances to learn which packages have download tasks,
 * and drive per-package actions whose progress comes back through DownloadActionListener.
 */
package app.download5

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.download2.GameDecorator
import com.galtenor.kxqp.ui.data.model.GameInfo
import org.json.JSONObject

/**
 * Description:下载提示服务接口，提供下载处理行为，并通知状态改变。
 */
interface DownloadTipsService : GameDecorator.DownHandle {
    /**
     * Returns the service itself, so binding can be chained with further calls.
     */
    fun bindContext(context: Context): DownloadTipsService
    fun addListener(listener: DownloadTipsListener)
    fun removeListener(listener: DownloadTipsListener)
    fun confirmDownload(packageName: String, activity: FragmentActivity, callBack: (Boolean) -> Unit)
    fun getGameInfo(packageName: String): GameInfo
    fun clearTip(packageName: String)
    fun dismissTip(packageName: String)
    fun startDownload(info: GameInfo, listener: DownloadActionListener)
    fun startUpdate(info: GameInfo, listener: DownloadActionListener)

    interface DownloadActionListener {
        fun onDownloadPaused(packageName: String)
        fun onDownloadFailed(packageName: String)
        fun onDownloadCancelled(info: GameInfo)
        fun onDownloadResumed(info: GameInfo)
        fun onDownloadFinished(info: GameInfo)
        fun onInstallStarted(info: GameInfo)
        fun onInstallFinished(info: GameInfo)
        fun onPackageRemoved(packageName: String)
        fun onPackageAdded(packageName: String)
        fun onUpdateStarted(info: GameInfo)
        fun onUninstallStarted(info: GameInfo)
        fun onExtraInfoReceived(info: GameInfo, extra: JSONObject)
    }

    /**
     * DownloadTipsManager implements this and treats an empty set as no active task, then falls
     * back to the stored tip sets.
     */
    interface DownloadTipsListener {
        fun onDownloadTasksChanged(packageNames: MutableSet<String>)
    }
}
