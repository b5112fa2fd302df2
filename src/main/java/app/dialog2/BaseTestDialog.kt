package app.dialog2

import android.text.TextUtils
import app.dialog.BaseDialogFragment
import app.dialog.LoadingDialog

abstract class BaseTestDialog : BaseDialogFragment() {

    var loadingDialog: LoadingDialog? = null

    fun dismissLoading() {
        loadingDialog?.let {
            // A null activity fails both `== false` checks, so a detached dialog skips the
            // dismiss.
            if (activity?.isDestroyed == false && activity?.isFinishing == false) {
                it.dismiss()
            }
        }
    }

    fun showLoading(message: String?) {
        if (activity?.isFinishing == true) return
        if (loadingDialog == null) {
            // Created once and reused by every later call.
            loadingDialog = LoadingDialog(mContext)
        }
        loadingDialog?.let {
            if (!it.isShowing) {
                it.setMessage(if (TextUtils.isEmpty(message)) "加载中" else message)
            } else {
                it.dismiss()
            }
        }
    }

}
