/*
 * Decides, on each intercept, whether to show an anti-dropping dialog before the chain continues.
 * The dialog is offered only while the no-more-prompt flag in the "SP_HELLO" preferences is unset
 * and the stored show count is below 3. It is built in a main-thread coroutine, and the count goes
 * up only if the activity is at least STARTED at that moment. Otherwise the saved pendingChain is
 * resumed from inside the coroutine. Once the dialog is shown, nothing here resumes the chain; its
 * buttons only dismiss it, open a web page or set the no-more-prompt flag.
 */
package com.galtenor.kxqp.ui.intercept.launch.dialogs

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.CommonWebActivity
import app.dialog.AntiDroppingDialog
import com.galtenor.kxqp.ui.interceptor.Interceptor2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 防掉框拦截器
 */
class AntiDroppingInterceptor(val activity: FragmentActivity) : Interceptor2<String> {
    val tag = "AntiDroppingInterceptor"

    private var dialog: AntiDroppingDialog? = null

    /**
     * Holds the chain from the latest intercept call so the coroutine can proceed with it when the
     * show is skipped; it is never cleared.
     */
    private var pendingChain: Interceptor2.Chain<String>? = null

    override fun intercept(chain: Interceptor2.Chain<String>?): Boolean {
        LogUtil2.d(tag, "begin intercept")
        val request = chain?.request

        // Must be stored before showAntiDialog, because the coroutine reads it later, possibly
        // after intercept has already returned.
        pendingChain = chain
        if (showAntiDialog()) {
            return true
        }

        LogUtil2.d(tag, "next intercept")
        // Reached only when no dialog was scheduled; a null chain yields false.
        return chain?.proceed(request) ?: false
    }

    /**
     * Returns true once the dialog is scheduled on the main thread, before it is shown. dialog
     * is cleared again only when the show is skipped, so each instance shows it at most once.
     */
    private fun showAntiDialog(): Boolean {
        val noMorePrompt = SpUtils.getInstance(activity, "SP_HELLO").getBoolean("KEY_NO_MORE_PROMPT", false)
        val showCount = SpUtils.getInstance(activity, "SP_HELLO").getInt("KEY_SHOW_ANTI_DROPPING_DIALOG_COUNT", 0)

        LogUtil2.d(tag, "showAntiDialog, noMorePrompt=${noMorePrompt}, showCount=${showCount}")
        // Example: a stored count of 2 passes and is saved as 3 when shown, so the next call fails
        // the check.
        if (!noMorePrompt && showCount < 3 &&
            dialog == null) {
            GlobalScope.launch(Dispatchers.Main) {
                dialog = AntiDroppingDialog(activity)
                dialog?.setListener(object : AntiDroppingDialog.AntiDroppingListener {
                    override fun onGoSetting(dialog: AntiDroppingDialog) {
                        dialog.dismiss()
                        val intent = Intent(activity, CommonWebActivity::class.java)
                        intent.putExtra("src", 2)
                        activity.startActivity(intent)
                    }

                    override fun onCancel(dialog: AntiDroppingDialog) {
                        // Only a checked ignore option sets the persistent flag; a plain cancel
                        // still counts toward the limit of 3.
                        if (dialog.isIgnoreChecked()) {
                            SpUtils.getInstance(activity, "SP_HELLO")
                                .putBoolean("KEY_NO_MORE_PROMPT", true)
                        }

                        dialog.dismiss()
                    }
                })
                // The lifecycle is checked on the main thread when the coroutine runs, not when it
                // was scheduled.
                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    //累加次数
                    SpUtils.getInstance(activity, "SP_HELLO").putInt("KEY_SHOW_ANTI_DROPPING_DIALOG_COUNT", showCount + 1)
                    dialog?.show()

                    LogUtil2.d(tag, "antiDialog showed")
                } else {
                    dialog = null
                    // Since intercept already returned true, this is the only way the chain
                    // continues when the show is skipped.
                    pendingChain?.let { it.proceed(it.request) }
                }
            }

            return true
        }

        return false
    }
}
