/*
 * Decides, as one step of a launch interceptor chain, whether to show the anti-dropping dialog
 * before the request moves on. intercept reads the shared companion flag and passes it to
 * showAntiDialog. showAntiDialog checks two values in the SP_HELLO preferences and, when a show is
 * due, builds and shows the dialog on the main thread. The dialog's cancel handler can write the
 * no-more-prompt flag that later calls read, and each unforced show raises the stored count.
 */
package app.launch.intercept

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import app.dialog.AntiDroppingDialog
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.CommonWebActivity
import com.galtenor.kxqp.ui.interceptor.Interceptor2
import com.galtenor.kxqp.ui.interceptor.Interceptor2.Chain
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.Logger

/**
 * Launch-chain step that shows the anti-dropping dialog instead of passing on. Returning true
 * stops the chain, so the next interceptor only runs when no dialog is shown.
 */
class AntiDroppingInterceptor(context: FragmentActivity) : Interceptor2<String> {

    val activity: FragmentActivity = context

    val logTag = "AntiDroppingInterceptor"


    /**
     * Assigned only inside the coroutine and never cleared in this class, so once an instance has
     * built a dialog, later calls skip the show branch and return false.
     */
    private var dialog: AntiDroppingDialog? = null

    override fun intercept(chain: Chain<String>?): Boolean {
        Logger.d(logTag, "begin intercept")
        val pkg = chain?.request

        // The companion flag is passed by value, so clearing it below does not change the call
        // already made.
        val antiDialogShowed = showAntiDialog(forceShow, chain)
        if (antiDialogShowed) {
            forceShow = false
            return true
        }

        Logger.d(logTag, "next intercept")
        // A null chain has nothing to proceed to, so false is returned.
        return chain?.proceed(pkg) ?: false
    }

    /**
     * 是否显示反掉线弹窗
     * @return true：显示弹窗并拦截，false：未显示弹窗，不拦截
     */
    private fun showAntiDialog(forceShow: Boolean, chain: Chain<String>?): Boolean {
        val noMorePrompt = SpUtils.getInstance(activity, "SP_HELLO")
            .getBoolean("KEY_NO_MORE_PROMPT", false)
        val showCount = SpUtils.getInstance(activity, "SP_HELLO")
            .getInt("KEY_SHOW_ANTI_DROPPING_DIALOG_COUNT", 0)
        Logger.d(logTag, "showAntiDialog, noMorePrompt=$noMorePrompt, showCount=$showCount,force=$forceShow")
        // Example: with no-more-prompt unset and a stored count of 2 the dialog is due; at count 3
        // it is not, unless forced, since a forced show ignores both stored values.
        val needShow = (!noMorePrompt && showCount < 3) || forceShow
        if (needShow && dialog == null) {
            GlobalScope.launch(Dispatchers.Main) {
                dialog = AntiDroppingDialog(activity)
                dialog?.setListener(object : AntiDroppingDialog.AntiDroppingListener {
                    override fun onGoSetting(dialog: AntiDroppingDialog) {
                        dialog.dismiss()
                        val intent = Intent(activity, CommonWebActivity::class.java)
                        intent.putExtra("src", 2)
                        activity.startActivity(intent)
                    }

                    // The no-more-prompt flag is written only when the user cancels with the
                    // ignore box checked; going to settings leaves it unset.
                    override fun onCancel(dialog: AntiDroppingDialog) {
                        if (dialog.isIgnoreChecked) {
                            SpUtils.getInstance(activity, "SP_HELLO")
                                .putBoolean("KEY_NO_MORE_PROMPT", true)
                        }
                        dialog.dismiss()
                    }

                })
                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    // Forced shows leave the count unchanged, so they do not use up the three
                    // unforced shows.
                    if (!forceShow) {
                        SpUtils.getInstance(activity, "SP_HELLO")
                            .putInt("KEY_SHOW_ANTI_DROPPING_DIALOG_COUNT", showCount + 1)
                    }
                    dialog?.show()
                    Logger.d(logTag, "antiDialog showed")
                } else {
                    chain?.proceed(chain.request)
                }
            }
            // True is returned before the coroutine runs; a show that the lifecycle check skips
            // passes the request on from there.
            return true
        }
        return false
    }

    companion object {
        @Volatile
        private var forceShow = false

        /**
         * intercept clears the flag only after a show, so a forced request stays set through calls
         * that show nothing.
         */
        fun forceShowAntiDropping(force: Boolean) {
            this.forceShow = force
        }
    }
}
