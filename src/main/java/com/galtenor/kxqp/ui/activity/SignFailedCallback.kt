/*
 * Configures an error dialog that reports a failed sign check. It shows the failure text and an
 * acknowledge button, and returns no negative text.
 */
package com.galtenor.kxqp.ui.activity

import com.mibelor.na.R
import com.galtenor.kxqp.ui.dialog.BaseDialog

class SignFailedCallback(
    private val activity: GameLaunchActivity,
    context: GameLaunchActivity?,
) :
    BaseDialog.ButtonConfig(context) {

    override fun onPositiveClick() {
        activity.finish()
    }

    override fun onNegativeClick() {
        // This does the same as the positive button, so either button closes the activity.
        activity.finish()
    }

    override fun getPositiveText(): String {
        return activity.mContext.getString(R.string.i_knoew)
    }

    override fun getNegativeText(): String? {
        return null
    }

    override fun getContentText(): String {
        return activity.mContext.getString(R.string.sign_failed_content)
    }

    override fun isError(): Boolean {
        return true
    }
}
