/*
 * Builds a two-button confirm dialog. Its title, message, button labels, confirm colour and title
 * style can be set through setters before or after its view exists. A setter called before
 * onCreateContent runs stores a Runnable that calls the matching companion apply function.
 * onCreateContent then binds the views, replays those Runnables in a fixed order and wires both
 * buttons to onClick. A click dismisses the dialog and then fires the cancel or confirm callback,
 * while onDismiss fires the dismiss callback for any dismissal. showDialog needs the
 * FragmentManager passed to the secondary constructor.
 */
package app.dialog

import android.content.DialogInterface
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.mibelor.na.R
import java.util.LinkedHashMap

class FlatButtonDialog() : BaseDialogFragment(), View.OnClickListener {

    lateinit var tvTitle: TextView
    lateinit var tvMsg: TextView
    lateinit var btnCancel: TextView
    lateinit var btnConfirm: TextView
    var cancelCallback: ((FlatButtonDialog) -> Unit)? = null
    var confirmCallback: ((FlatButtonDialog) -> Unit)? = null
    var dismissCallback: ((FlatButtonDialog) -> Unit)? = null
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Both flags are read in onClick; while a flag is true, that button dismisses the dialog
     * before its callback runs.
     */
    private var dismissOnCancel = true
    private var dismissOnConfirm = true

    /**
     * Each slot holds at most one deferred setter, so calling the same setter twice before the
     * view exists keeps only the last value. The slots are not cleared after replay.
     */
    private var pendingTitle: Runnable? = null
    private var pendingMsg: Runnable? = null
    private var pendingCancelText: Runnable? = null
    private var pendingConfirmText: Runnable? = null
    private var pendingConfirmColor: Runnable? = null
    private var pendingTitleSize: Runnable? = null

    /**
     * Only the secondary constructor sets this, so when the fragment is built through the
     * no-argument constructor, showDialog throws because the field is still uninitialized.
     */
    lateinit var fr: FragmentManager

    constructor(fr: FragmentManager) : this() {
        this.fr = fr
    }

    override fun onCreateContent(container: FrameLayout?) {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.dialog_flat_button, null)

        tvTitle = view.findViewById(com.qq.e.R.id.title)
        tvMsg = view.findViewById(R.id.msg)
        btnCancel = view.findViewById(R.id.cancel)
        btnConfirm = view.findViewById(R.id.confirm)

        // Replay must come after the findViewById calls because each apply function dereferences
        // the lateinit views. For example, setMsg("Hi") called before show ends up here as
        // tvMsg.text = "Hi".
        pendingTitle?.run()
        pendingMsg?.run()
        pendingCancelText?.run()
        pendingConfirmText?.run()
        pendingConfirmColor?.run()
        pendingTitleSize?.run()

        btnCancel.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)

        container?.addView(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke(this)
    }

    fun clearViews() {
        viewCache.clear()
    }

    //======================================对外接口==================================//
    fun setTitle(title: CharSequence): FlatButtonDialog {
        // The isInitialized check picks the path: after onCreateContent the text goes straight to
        // the view, and before it the work is deferred to pendingTitle. Either way the title ends
        // up visible.
        if (::tvTitle.isInitialized) {
            tvTitle.text = title
            tvTitle.visibility = View.VISIBLE
        } else {
            this.pendingTitle = Runnable { applyTitle(this, title) }
        }
        return this
    }

    fun setMsg(msg: CharSequence): FlatButtonDialog {
        if (::tvMsg.isInitialized) {
            tvMsg.text = msg
        } else {
            this.pendingMsg = Runnable { applyMsg(this, msg) }
        }
        return this
    }

    fun setCancelText(msg: String): FlatButtonDialog {
        if (::btnCancel.isInitialized) {
            btnCancel.text = msg
        } else {
            this.pendingCancelText = Runnable { applyCancelText(this, msg) }
        }
        return this
    }

    fun setConfirmText(msg: String): FlatButtonDialog {
        if (::btnConfirm.isInitialized) {
            btnConfirm.text = msg
        } else {
            this.pendingConfirmText = Runnable { applyConfirmText(this, msg) }
        }
        return this
    }

    fun setConfirmTextColor(color: Int): FlatButtonDialog {
        if (::btnConfirm.isInitialized) {
            btnConfirm.setTextColor(color)
        } else {
            this.pendingConfirmColor = Runnable { applyConfirmTextColor(this, color) }
        }
        return this
    }

    /**
     * Unlike the other setters, this one always stores the Runnable first, then runs and clears it
     * at once if the title view exists. It returns Unit, so it cannot be chained. Passing isBold
     * false leaves the current typeface unchanged.
     */
    fun setTitleStyle(size: Float, isBold: Boolean) {
        pendingTitleSize = Runnable { applyTitleSize(isBold, this, size) }
        if (::tvTitle.isInitialized) {
            pendingTitleSize?.run()
            pendingTitleSize = null
        }
    }

    fun onCancel(callBack: (FlatButtonDialog) -> Unit): FlatButtonDialog {
        this.cancelCallback = callBack
        return this
    }

    fun onConfirm(callBack: (FlatButtonDialog) -> Unit): FlatButtonDialog {
        this.confirmCallback = callBack
        return this
    }

    fun onDismissed(callBack: (FlatButtonDialog) -> Unit): FlatButtonDialog {
        this.dismissCallback = callBack
        return this
    }

    fun showDialog() {
        show(fr, "")
    }

    /**
     * dismissAllowingStateLoss lets a click dismiss the dialog without throwing, even after the
     * host's state has been saved.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancel -> {
                if (dismissOnCancel) {
                    dismissAllowingStateLoss()
                }
                cancelCallback?.invoke(this)
            }
            R.id.confirm -> {
                if (dismissOnConfirm) {
                    dismissAllowingStateLoss()
                }
                confirmCallback?.invoke(this)
            }
        }
    }


    companion object {
        fun applyTitle(dialog: FlatButtonDialog, title: CharSequence) {
            dialog.tvTitle.text = title
            dialog.tvTitle.visibility = View.VISIBLE
        }

        fun applyMsg(dialog: FlatButtonDialog, msg: CharSequence) {
            dialog.tvMsg.text = msg
        }

        fun applyCancelText(dialog: FlatButtonDialog, msg: String) {
            dialog.btnCancel.text = msg
        }

        fun applyConfirmText(dialog: FlatButtonDialog, msg: String) {
            dialog.btnConfirm.text = msg
        }

        fun applyConfirmTextColor(dialog: FlatButtonDialog, color: Int) {
            dialog.btnConfirm.setTextColor(color)
        }

        fun applyTitleSize(isBold: Boolean, dialog: FlatButtonDialog, size: Float) {
            if (isBold) dialog.tvTitle.typeface = Typeface.DEFAULT_BOLD
            dialog.tvTitle.textSize = size
        }
    }
}
