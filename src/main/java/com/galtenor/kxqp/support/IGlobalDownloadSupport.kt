/*
 * Defines a download service: actions per package, progress listeners per game, and listeners for
 * the set of packages currently downloading. DownloadCallBackSupport receives per-game events such
 * as progress, checks, errors, deletion, completion and install state. OnDownloadPoolChange
 * receives a whole package set, which DownloadTipsManager consumes.
 */
package com.galtenor.kxqp.support

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.download.handle.GameDecorate
import com.galtenor.kxqp.ui.data.model.GameInfo

interface IGlobalDownloadSupport: GameDecorate.DownHandle {

    /**
     * Narrows the return type so a caller can chain this interface's own methods after
     * initContext.
     */
    override fun initContext(mContext: Context?): IGlobalDownloadSupport

    fun getGameInfo(pkgName: String): GameInfo

    fun download(pkgName: String)

    fun pause(pkgName: String)

    fun deleteDownload(pkgName: String)

    fun registerDownloadCallBack(gameInfo: GameInfo, callBack: DownloadCallBackSupport)

    fun unRegisterDownloadCallBack(gameInfo: GameInfo, callBack: DownloadCallBackSupport)

    fun accelerate(pkgName: String, activity: FragmentActivity, callBack: (Boolean) -> Unit)

    fun registerDownloadPoolChangeListener(listener: OnDownloadPoolChange)

    fun unRegisterDownloadPoolChangeListener(listener: OnDownloadPoolChange)

    interface DownloadCallBackSupport {

        fun goOn(gameInfo: GameInfo)

        fun pause(gameInfo: GameInfo)

        fun checkMD5(gameInfo: GameInfo)

        fun checkObb(gameInfo: GameInfo)

        fun notifyProgressChange(gameInfo: GameInfo)

        fun whenError(gameInfo: GameInfo)

        fun whenDelete(gameInfo: GameInfo)

        fun completed(gameInfo: GameInfo)

        fun installed(pkgName: String)

        fun unInstalled(pkgName: String)

        fun appUpdate(pkgName: String)

        fun vpnConnectionChanged(pkgName: String)
    }

    interface OnDownloadPoolChange {
        /**
         * DownloadTipsManager treats an empty set as meaning no download task remains.
         */
        fun onChanged(packageNames: Set<String>)
    }
}
