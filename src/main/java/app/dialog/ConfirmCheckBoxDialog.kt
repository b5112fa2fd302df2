/*
 * Shows a confirm dialog with a message, cancel and confirm buttons and a checkbox, built inside
 * the frame the base fragment passes to onCreateContent. Setters called before the views exist
 * store their value in a pending Runnable or a field. onCreateContent replays them once the views
 * are bound, and setters called after that write to the views directly. onClick can dismiss the
 * dialog and then runs the matching button callback, while checkbox changes are passed on as a
 * Boolean.
 */
package app.dialog

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.mibelor.na.R

class ConfirmCheckBoxDialog : BaseDialogFragment, View.OnClickListener {
    private lateinit var tvMsg: TextView
    private lateinit var btnCancel: TextView
    private lateinit var btnConfirm: TextView
    private lateinit var checkBox: CheckBox
    private lateinit var fragmentManager: FragmentManager
    private var cancelCallback: ((ConfirmCheckBoxDialog) -> Unit)? = null
    private var confirmCallback: ((ConfirmCheckBoxDialog) -> Unit)? = null
    private var dismissCallback: ((ConfirmCheckBoxDialog) -> Unit)? = null
    private var checkChangedCallback: ((Boolean) -> Unit)? = null
    /**
     * Both default to false, so unless a setter enables them the buttons only run their callback
     * and leave the dialog open.
     */
    private var dismissOnCancel: Boolean = false
    private var dismissOnConfirm: Boolean = false
    /**
     * Each pending Runnable holds the value from the last setter call made before inflation; a
     * later call replaces it, so only the final value is applied.
     */
    private var pendingMsg: Runnable? = null
    private var pendingCancelText: Runnable? = null
    private var pendingConfirmText: Runnable? = null
    private var pendingCheckText: Runnable? = null
    private var checkBoxText: String = ""
    private var checkBoxChecked: Boolean = true
    /**
     * Read only in onCreateContent, so changing it after the content is built does not affect the
     * current views.
     */
    private var dismissOnOutsideTap: Boolean = true
    private val viewCache = mutableMapOf<Int, View>()

    constructor() : super()

    constructor(fr: FragmentManager) : this() {
        fragmentManager = fr
    }

    override fun onCreateContent(frameLayout: FrameLayout?) {
        val inflate = LayoutInflater.from(activity)
        val contentView = inflate.inflate(R.layout.dialog_confirm_checkbox, null)
        tvMsg = contentView.findViewById(R.id.msg)
        btnCancel = contentView.findViewById(R.id.cancel)
        btnConfirm = contentView.findViewById(R.id.confirm)
        checkBox = contentView.findViewById(com.qq.e.R.id.checkbox)
        checkBox.text = checkBoxText
        // These run only after every findViewById above, because the Runnables write to the
        // lateinit views and would fail on an unset one.
        pendingMsg?.run()
        pendingCancelText?.run()
        pendingConfirmText?.run()
        pendingCheckText?.run()
        btnCancel.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckChanged(this, buttonView, isChecked)
        }

        if (dismissOnOutsideTap) {
            contentView?.setOnClickListener { v -> dismissFromOutsideTap(this, v) }
            // clicks inside the content must not reach the outside handler
            val interceptView = contentView.findViewById<View>(R.id.content_root)
            interceptView.setOnClickListener { v -> ignoreClick(v) }
        }
        // This is applied after the change listener is attached, so if it flips the box's state
        // the check-changed callback runs during creation.
        checkBox.isChecked = checkBoxChecked
        frameLayout?.addView(contentView)
    }

    private fun clearViewCache() {
        viewCache.clear()
    }

    fun setMessage(msg: CharSequence): ConfirmCheckBoxDialog {
        // isInitialized tells whether onCreateContent has bound the view yet; before that the text
        // is deferred to a Runnable.
        if (!::tvMsg.isInitialized) {
            pendingMsg = Runnable { applyMessage(this, msg) }
        } else {
            tvMsg.text = msg
        }
        return this
    }

    fun setConfirmText(msg: String): ConfirmCheckBoxDialog {
        if (!::btnConfirm.isInitialized) {
            pendingConfirmText= Runnable { applyConfirmText(this, msg) }
        } else {
            btnConfirm.text= msg
        }
        return this
    }

    fun setDismissOnConfirm(enabled: Boolean): ConfirmCheckBoxDialog {
        dismissOnConfirm = enabled
        return this
    }

    fun setCancelText(msg: String): ConfirmCheckBoxDialog {
        if (!::btnCancel.isInitialized) {
            pendingCancelText= Runnable { applyCancelText(this, msg) }
        } else {
            btnCancel.text= msg
        }
        return this
    }

    fun setCheckBox(text: String, isChecked: Boolean): ConfirmCheckBoxDialog {
        // The fields are always updated so that a later onCreateContent uses them; if the checkbox
        // already exists it is also changed at once.
        checkBoxText = text
        checkBoxChecked = isChecked
        if (::checkBox.isInitialized) {
            checkBox.text = text
            checkBoxChecked = isChecked
            // If this changes the current state, the check-changed listener fires as well.
            checkBox.isChecked = isChecked
        }
        return this
    }

    fun setOnCheckChangedListener(callBack: (Boolean) -> Unit) {
        checkChangedCallback = callBack
    }

    fun setOnConfirmListener(callBack: (ConfirmCheckBoxDialog) -> Unit)
            : ConfirmCheckBoxDialog {
        confirmCallback = callBack
        return this
    }

    fun setOnCancelListener(callBack: (ConfirmCheckBoxDialog) -> Unit)
            : ConfirmCheckBoxDialog {
        cancelCallback = callBack
        return this
    }

    fun setDismissOnCancel(enabled: Boolean): ConfirmCheckBoxDialog {
        dismissOnCancel = enabled
        return this
    }

    fun setDismissOnOutsideTap(enabled: Boolean) {
        dismissOnOutsideTap = enabled
    }

    fun showDialog() {
        // Uses an empty tag. The lateinit fragmentManager is set only by the one-argument
        // constructor, so a dialog built with the no-argument one throws here.
        show(fragmentManager, "")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancel -> {
                // The dialog is dismissed before the callback runs, so the callback gets a dialog
                // that is already closing; with the flag off it stays open and the callback
                // decides.
                if (dismissOnCancel) {
                    dismiss()
                }
                cancelCallback?.invoke(this)
            }
            R.id.confirm -> {
                if (dismissOnConfirm) {
                    dismiss()
                }
                confirmCallback?.invoke(this)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke(this)
    }

    /**
     * Takes the dialog explicitly so the deferred Runnables built in the setters can apply the
     * text once the views exist.
     */
    private fun applyMessage(dialog: ConfirmCheckBoxDialog, msg: CharSequence) {
        dialog.tvMsg.text = msg
    }

    private fun applyConfirmText(dialog: ConfirmCheckBoxDialog, msg: String) {
        dialog.btnConfirm.text = msg
    }

    private fun applyCancelText(dialog: ConfirmCheckBoxDialog, msg: String) {
        dialog.btnCancel.text = msg
    }

    private fun onCheckChanged(dialog: ConfirmCheckBoxDialog,
                               buttonView: CompoundButton?,
                               isChecked: Boolean) {
        dialog.checkChangedCallback?.invoke(isChecked)
    }

    private fun dismissFromOutsideTap(dialog: ConfirmCheckBoxDialog, v: View) {
        // dismissAllowingStateLoss does not throw if the host has already saved its state, which
        // plain dismiss would.
        dialog.dismissAllowingStateLoss()
    }

    private fun ignoreClick(v: View) {
        return
    }
}
