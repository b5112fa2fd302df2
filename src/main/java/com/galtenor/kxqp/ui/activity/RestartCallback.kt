/*
 * Configures an error dialog that offers a restart. It takes the restart, retry-later and
 * error-message strings from the activity's context, and its two buttons either relaunch or close
 * the activity.
 */
package com.galtenor.kxqp.ui.activity

import com.mibelor.na.R
import com.galtenor.kxqp.ui.dialog.BaseDialog
import com.galtenor.kxqp.ui.dialog.FlowNetworkContent

class RestartCallback(
    private val dialog: FlowNetworkContent,
    private val activity: GameLaunchActivity,
    context: GameLaunchActivity?,
) :
    BaseDialog.ButtonConfig(context) {

    override fun onPositiveClick() {
        // Only this path dismisses the passed dialog; the negative button just finishes the
        // activity.
        dialog.dismiss()
        activity.startLaunchProgress()
    }

    override fun onNegativeClick() {
        activity.finish()
    }

    override fun getPositiveText(): String {
        return activity.mContext.getString(R.string.restart)
    }

    override fun getNegativeText(): String {
        return activity.mContext.getString(R.string.retry_later)
    }

    override fun getContentText(): String {
        return activity.mContext.getString(R.string.acc_error_retry)
    }

    override fun isError(): Boolean {
        return true
    }
}
