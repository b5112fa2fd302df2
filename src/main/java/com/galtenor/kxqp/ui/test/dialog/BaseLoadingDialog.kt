/*
 * Adds a lazily created LoadingDialog to BaseDialog subclasses; showLoading and dismissLoading
 * both check the activity's state before acting.
 */
package com.galtenor.kxqp.ui.test.dialog

import android.text.TextUtils
import com.galtenor.kxqp.ui.dialog.BaseDialog
import com.galtenor.kxqp.ui.dialog.LoadingDialog

abstract class BaseLoadingDialog: BaseDialog() {

    private var loadingDialog: LoadingDialog? = null

    /**
     * The LoadingDialog is created once and reused. A null or empty msg falls back to the default
     * loading text.
     */
    protected fun showLoading(msg: String?) {
        if (activity?.isFinishing == true) {
            return
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(mContext)
        }
        if (loadingDialog?.isShowing == false) {
            if (TextUtils.isEmpty(msg)) {
                loadingDialog?.showMessage("加载中")
            } else {
                loadingDialog?.showMessage(msg)
            }
        } else {
            loadingDialog?.dismiss()
        }
    }

    protected fun dismissLoading() {
        // Does nothing unless the activity exists and is neither destroyed nor finishing.
        if (loadingDialog != null && activity != null && !activity!!.isDestroyed && activity?.isFinishing == false) {
            loadingDialog?.dismiss()
        }
    }
}
