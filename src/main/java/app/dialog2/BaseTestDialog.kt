package app.dialog2

import android.content.Context
import android.text.TextUtils
import app.dialog.BaseDialogFragment
import app.dialog.LoadingDialog

abstract class BaseTestDialog : BaseDialogFragment() {

    var loadingDialog: LoadingDialog? = null

    /** The context that the dialogs build their views and read their settings with. */
    val mContext: Context
        get() = requireContext()

    /** Drops the views that a dialog keeps; the dialogs call it once their view is gone. */
    open fun clearViews() {
    }

    fun dismissLoading() {
        loadingDialog?.let {
            // A null activity fails both `== false` checks, so a detached dialog skips the
            // dismiss.
            if (getActivity()?.isDestroyed == false && getActivity()?.isFinishing == false) {
                it.dismiss()
            }
        }
    }

    fun showLoading(message: String?) {
        if (getActivity()?.isFinishing == true) return
        if (loadingDialog == null) {
            // Created once and reused by every later call.
            loadingDialog = LoadingDialog(mContext)
        }
        loadingDialog?.let {
            if (!it.isShowing) {
                it.setMessage(if (TextUtils.isEmpty(message)) "加载中" else message)
            } else {
                it.setMessage(if (TextUtils.isEmpty(message)) "加载中" else message)
            }
        }
    }

}
