/*
 * Builds a single-button dialog with a title, a message and a confirm button, using the same
 * pattern as ConfirmDialog. A setter called before the views exist stores a Runnable, and
 * onCreateContent replays it after the views are bound. A confirm tap dismisses the dialog by
 * default and then calls the confirm listener. The dismiss listener fires from onDismiss.
 */
package app.dialog

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.mibelor.na.R

class PreVipDialog(): BaseDialogFragment(), View.OnClickListener {
    private lateinit var fragmentManager: FragmentManager

    constructor(fr: FragmentManager) : this() {
        fragmentManager = fr
    }

    private var tvTitle: TextView ?=null
    private var tvMsg: TextView ?= null
    private var btnConfirm: TextView ?= null


    private var onConfirmListener: ((PreVipDialog) -> Unit)? = null
    private var onDismissListener: ((PreVipDialog) -> Unit)? = null

    /**
     * Each slot holds the latest deferred setter and is replayed in the listed order whenever
     * onCreateContent runs.
     */
    private var pendingTitle:Runnable?=null
    private var pendingMsg: Runnable? = null
    private var pendingAction: Runnable? = null
    private var pendingConfirmText: Runnable? = null

    private val viewCache = mutableMapOf<Int, View>()


    /**
     * The title id comes from another package's R class, not from this app's R, unlike the other
     * two lookups.
     */
    override fun onCreateContent(layout: FrameLayout?) {
        val vg = LayoutInflater.from(activity).inflate(R.layout.dialog_pre_vip_got, null)
        tvTitle = vg.findViewById(com.qq.e.R.id.title)
        tvMsg = vg.findViewById(R.id.msg)
        btnConfirm = vg.findViewById(R.id.confirm)

        pendingTitle?.run()
        pendingMsg?.run()
        pendingAction?.run()
        pendingConfirmText?.run()

        btnConfirm?.setOnClickListener(this)
        layout?.addView(vg)
    }

    /**
     * The default is true here, unlike ConfirmDialog, so a confirm tap closes the dialog unless
     * this is turned off.
     */
    private var dismissOnConfirm = true

    internal fun clearViews() {
        viewCache.clear()
    }

    fun setDismissOnConfirm(value: Boolean): PreVipDialog {
        dismissOnConfirm = value
        return this
    }

    /**
     * The deferred branch runs inside onCreateContent after btnConfirm is looked up. The forced
     * unwrap then depends on the layout containing R.id.confirm.
     */
    fun setConfirmText(msg: String): PreVipDialog {
        if (btnConfirm == null) {
            pendingConfirmText = Runnable {
                btnConfirm!!.text = msg
            }
        } else {
            btnConfirm!!.text = msg
        }
        return this
    }

    fun setOnConfirmListener(callBack: (PreVipDialog) -> Unit): PreVipDialog{
        this.onConfirmListener = callBack
        return this
    }

    fun setMessage(msg: CharSequence): PreVipDialog {
        if (tvMsg == null) {
            pendingMsg = Runnable {
                tvMsg!!.text = msg
            }
        } else {
            tvMsg!!.text = msg
        }
        return this
    }

    /**
     * Nothing catches exceptions here. A failure in show, or an instance built without a
     * FragmentManager, throws to the caller.
     */
    fun showDialog(){
        show(fragmentManager,"")
    }

    /**
     * No ClickGuard check is made, so every tap counts. Dismiss runs before the listener when
     * dismissOnConfirm is set.
     */
    override fun onClick(v: View){
        when(v.id){
            R.id.confirm -> {
                if (dismissOnConfirm) {
                    dismiss()
                }
                onConfirmListener?.invoke(this)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * The callback runs after the base dismissal handling on every dismissal path, including the
     * confirm tap.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke(this)
    }
}
