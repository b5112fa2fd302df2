/*
 * Builds a confirm dialog with a message, an optional title and cancel/confirm buttons, on top of
 * BaseDialogFragment. Each setter returns the dialog so that calls can be chained. A setter called
 * before the views exist stores a Runnable, and onCreateContent replays it after inflating and
 * binding the views. A setter called after that writes to the view directly. Button taps go
 * through ClickGuard, may dismiss the dialog depending on the dismiss flags, and then call the
 * matching listener. The dismiss listener fires from onDismiss.
 */
package app.dialog

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.mibelor.na.R
import app.accelerate.ui.ClickGuard

class ConfirmDialog() : BaseDialogFragment(), View.OnClickListener {

    private lateinit var fragmentManager: FragmentManager

    /**
     * Only this constructor sets fragmentManager, so showDialog needs an instance built this way.
     */
    constructor(fr: FragmentManager) : this() {
        fragmentManager = fr
    }

    private val viewCache = mutableMapOf<Int, View>()

    private var tvMsg: TextView? = null
    private var tvTitle: TextView? = null
    private var btnCancel: TextView? = null
    private var btnConfirm: TextView? = null

    /**
     * Each setter has its own slot, so a repeated call before display replaces the earlier value
     * and only the last one is applied. The slots are not cleared after they run, so a later
     * onCreateContent applies them again.
     */
    private var pendingMsg: Runnable? = null
    private var pendingTitle: Runnable? = null
    private var pendingCancelText: Runnable? = null
    private var pendingConfirmText: Runnable? = null
    private var pendingConfirmBackground: Runnable? = null
    private var pendingHideCancel: Runnable? = null

    private var onCancelListener: ((ConfirmDialog) -> Unit)? = null
    private var onConfirmListener: ((ConfirmDialog) -> Unit)? = null
    private var onDismissListener: ((ConfirmDialog) -> Unit)? = null

    private var dismissOnCancel = false
    private var dismissOnConfirm = false

    /**
     * The stored setters run only after all four views are looked up, so a deferred runnable can
     * reach any of them. Click listeners are attached and the inflated view is added to layout
     * only after that.
     */
    override fun onCreateContent(layout: FrameLayout?) {
        val vg = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null)
        tvMsg = vg.findViewById(R.id.msg)
        tvTitle = vg.findViewById(R.id.tv_title)
        btnCancel = vg.findViewById(R.id.cancel)
        btnConfirm = vg.findViewById(R.id.confirm)

        pendingMsg?.run()
        pendingCancelText?.run()
        pendingConfirmText?.run()
        pendingConfirmBackground?.run()
        pendingHideCancel?.run()
        pendingTitle?.run()

        btnCancel?.setOnClickListener(this)
        btnConfirm?.setOnClickListener(this)
        layout?.addView(vg)
    }

    /**
     * Called from onDestroyView, so the map starts empty for the next view.
     */
    internal fun clearViews() {
        viewCache.clear()
    }

    // Lets the confirm button take the full width once the cancel button is hidden
    private fun updateConfirmLayout() {
        // The value 0 is ConstraintLayout's parent id, so the start edge is anchored to the
        // parent. With both sideways links to the cancel button cleared and the width set to
        // MATCH_PARENT, the confirm button stretches across the row.
        val lp = btnConfirm!!.layoutParams as ConstraintLayout.LayoutParams
        lp.startToEnd = ConstraintLayout.LayoutParams.UNSET
        lp.setMarginStart(0)
        lp.leftToRight = ConstraintLayout.LayoutParams.UNSET
        lp.startToStart = 0
        lp.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        btnConfirm?.layoutParams = lp
    }

    fun setDismissOnCancel(value: Boolean): ConfirmDialog {
        dismissOnCancel = value
        return this
    }

    fun setCancelText(msg: String): ConfirmDialog {
        // The null check decides between deferring and applying now. Null means onCreateContent
        // has not bound the views yet. The other view setters follow the same pattern.
        if (btnCancel == null) {
            pendingCancelText = Runnable {
                btnCancel?.text = msg
            }
        } else {
            btnCancel?.text = msg
        }
        return this
    }

    fun setDismissOnConfirm(value: Boolean): ConfirmDialog {
        dismissOnConfirm = value
        return this
    }

    /**
     * 设置确认按钮背景
     */
    fun setConfirmBackground(resId: Int): ConfirmDialog {
        if (btnConfirm == null) {
            pendingConfirmBackground = Runnable {
                btnConfirm?.setBackgroundResource(resId)
            }
        } else {
            btnConfirm?.setBackgroundResource(resId)
        }
        return this
    }

    fun setConfirmText(msg: String): ConfirmDialog {
        if (btnConfirm == null) {
            pendingConfirmText = Runnable {
                btnConfirm?.text = msg
            }
        } else {
            btnConfirm!!.text = msg
        }
        return this
    }

    /**
     * Both buttons are bound in the same onCreateContent pass. So by the time either branch runs,
     * btnConfirm exists for the forced unwrap in updateConfirmLayout.
     */
    fun hideCancel(): ConfirmDialog {
        if (btnCancel == null) {
            pendingHideCancel = Runnable {
                btnCancel?.visibility = View.GONE
                updateConfirmLayout()
            }
        } else {
            btnCancel?.visibility = View.GONE
            updateConfirmLayout()
        }
        return this
    }

    fun setOnCancelListener(callBack: (ConfirmDialog) -> Unit): ConfirmDialog {
        this.onCancelListener = callBack
        return this
    }

    fun setOnConfirmListener(callBack: (ConfirmDialog) -> Unit): ConfirmDialog {
        this.onConfirmListener = callBack
        return this
    }

    fun setOnDismissListener(callBack: (ConfirmDialog) -> Unit): ConfirmDialog {
        this.onDismissListener = callBack
        return this
    }

    fun setMessage(msg: CharSequence): ConfirmDialog {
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
     * Besides setting the text, this forces the title view to VISIBLE, both when applied now and
     * when deferred.
     */
    fun setTitle(title: String): ConfirmDialog {
        if (tvTitle == null) {
            pendingTitle = Runnable{
                tvTitle!!.visibility = View.VISIBLE
                tvTitle!!.text = title
            }
        } else {
            tvTitle!!.visibility = View.VISIBLE
            tvTitle!!.text = title
        }
        return this
    }

    /**
     * Once state is saved, the request is dropped and the dialog stays on screen. Calling the
     * super dismiss at that point would commit a fragment transaction after state loss.
     */
    override fun dismiss() {
        if (!isStateSaved) {
            super.dismiss()
        }
    }

    /**
     * Any exception thrown by show is swallowed, including the one from reading an unset lateinit
     * fragmentManager. In that case the dialog simply does not appear. The tag is empty.
     */
    fun showDialog() {
        try {
            show(fragmentManager, "")
        } catch (e: Exception) {
        }
    }

    /**
     * Rapid repeat taps are filtered per view before anything else. Both dismiss flags default to
     * false, so by default the dialog stays open and the listener decides. When a flag is set,
     * dismiss runs before the listener is invoked.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancel -> {
                if (ClickGuard.isFastClick(v)) return
                if (dismissOnCancel) {
                    dismiss()
                }
                onCancelListener?.invoke(this)
            }
            R.id.confirm -> {
                if (ClickGuard.isFastClick(v)) return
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
     * Every dismissal path reaches this callback, including the button paths. For example, a
     * confirm tap with dismissOnConfirm set fires the confirm listener and also the dismiss
     * listener.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke(this)
    }
}
