/*
 * Loads the detail record for the view's package on an IO thread, fills in its tag and image
 * lists, and posts it to the view on the main thread. If nothing comes back, it shows a
 * network-error toast and finishes the view instead. Download actions pass through mSupport, with
 * the view cast to the download listener. Both lateinit fields are set only in initData, so it
 * must run before startDownload or cancelDownload.
 */
package com.galtenor.kxqp.ui.presenter

import android.app.Activity
import android.content.Context
import app.download5.DownloadTipsService
import app.download5.GlobalDownloadSupport
import app.log.Logger
import app.repository.GameDetailRepository
import com.mibelor.na.R
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.ui.data.model.GameDetailsInfo
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.presenter.base.BasePresenterWithCoroutine
import com.galtenor.kxqp.util.ToastUtil

class GameDetailsPresenter(view: GameDetailsView) : BasePresenterWithCoroutine<GameDetailsPresenter.GameDetailsView>(view){
    lateinit var model: GameDetailRepository
    lateinit var mSupport: DownloadTipsService

    interface GameDetailsView : BasePresenterWithCoroutine.PresenterView {
        val context: Context?
        fun showDetails(data: GameDetailsInfo)
        /**
         * 获取游戏包名
         */
        fun getPackageName2(): String
        fun finish()
        val activity: Activity?
    }

    fun initData() {
        // Each field is created only once across repeated initData calls; a null context makes the
        // !! throw here.
        if (!::model.isInitialized) model = GameDetailRepository(view.context!!)
        if(!::mSupport.isInitialized){
            mSupport = GlobalDownloadSupport.getInstanceWithContext(view.context!!).bindContext(view.context!!)
        }
        val pkg = view.getPackageName2()
        Logger.d(TAG, "initData")
        // The package name is read on the calling thread, and the fetch runs on the IO pool.
        ThreadPool.io {
            Companion.loadDetails(this, pkg)
        }
    }

    fun startDownload(infoClone: GameInfo?) {
        if (infoClone == null) return
        // The view must also implement DownloadActionListener, or this cast throws
        // ClassCastException.
        mSupport.startDownload(infoClone, view as DownloadTipsService.DownloadActionListener)
    }

    fun cancelDownload(infoClone: GameInfo?) {
        if (infoClone == null) return
        mSupport.startUpdate(infoClone, view as DownloadTipsService.DownloadActionListener)
    }

    companion object {
        private const val TAG = "GameDetailsPresenter"
        private fun loadDetails(presenter: GameDetailsPresenter, pkg: String) {
            Logger.d(TAG, "getGameDetails")
            val details = presenter.model.fetchGameDetail(pkg)
            // On a null result, showDetails is never called; the view is finished after the toast.
            if (null == details) {
                ToastUtil.showToast(
                    presenter.view.context,
                    presenter.view.context?.resources?.getString(R.string.prompt_net_error_empty)
                )
                presenter.view.finish()
                return
            }
            // Missing lists are replaced with empty ones so the appends below can use !! without
            // failing.
            if (null == details.tags) {
                details.tags = ArrayList()
            }
            if (null == details.imgs) {
                details.imgs = ArrayList()
            }
            // Only tags that are neither null nor empty are appended after any tags already
            // present.
            for (tag in details.formatTag) {
                if (!tag.tag.isNullOrEmpty()) {
                    details.tags!!.add(tag.tag!!)
                }
            }
            // The comma-separated imglist becomes separate image entries, for example "a,b"
            // appends "a" and "b" to imgs.
            val imglist = details.imglist?.split(",")
            if (null != imglist) {
                for (img in imglist) {
                    details.imgs!!.add(img)
                }
            }

            // The view update is posted back to the main thread.
            ThreadPool.mainThread { presenter.notifyDetailsLoaded(details) }
        }
    }

    private fun notifyDetailsLoaded(details: GameDetailsInfo) {
        view.showDetails(details)
    }
}
