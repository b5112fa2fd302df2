/*
 * Shows a VIP prompt with a title, message, cancel button and confirm button. setTitle defers its
 * change in a pending Runnable until onCreateContent has bound the views, and applies it directly
 * afterwards. Each button click may dismiss the dialog according to its flag, then calls the
 * matching callback. showDialog needs the FragmentManager from the secondary constructor.
 * onDismissCallback runs on any dismissal.
 */
package app.dialog

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.mibelor.na.R

/**
 * Vip 引导弹窗
 */
class VipPreDialog() : BaseDialogFragment(), View.OnClickListener {

    /**
     * This is set only by the secondary constructor. If the no-arg constructor was used, showDialog
     * throws on this lateinit.
     */
    private lateinit var fr: FragmentManager
    private lateinit var tvTitle: TextView
    private lateinit var messageView: TextView
    private lateinit var btnCancel: TextView
    private lateinit var btnConfirm: TextView

    /**
     * Each callback receives the dialog, so a caller that turned off dismissal can still close it.
     */
    var onCancelCallback: ((VipPreDialog) -> Unit)? = null
    var onConfirmCallback: ((VipPreDialog) -> Unit)? = null
    var onDismissCallback: ((VipPreDialog) -> Unit)? = null

    var dismissOnCancel = true
    var dismissOnConfirm = true

    private var pendingTitleAction: Runnable? = null
    private var pendingMessageAction: Runnable? = null
    private var pendingCancelAction: Runnable? = null
    private var pendingConfirmAction: Runnable? = null

    constructor(fr: FragmentManager) : this() {
        this.fr = fr
    }

    override fun onCreateContent(layout: FrameLayout?) {
        val inflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(R.layout.dialog_pre_vip, null)

        tvTitle = contentView.findViewById(com.qq.e.R.id.title)
        messageView = contentView.findViewById(R.id.msg)
        btnCancel = contentView.findViewById(R.id.cancel)
        btnConfirm = contentView.findViewById(R.id.confirm)

        // Deferred setters run only after all four views are bound; running them earlier would
        // throw on the lateinit fields.
        pendingTitleAction?.run()
        pendingMessageAction?.run()
        pendingCancelAction?.run()
        pendingConfirmAction?.run()

        btnCancel.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)

        // A null layout leaves the content unattached.
        layout?.addView(contentView)
    }

    fun setDismissOnCancel(dismissOnCancel: Boolean): VipPreDialog {
        this.dismissOnCancel = dismissOnCancel
        return this
    }

    fun setDismissOnConfirm(dismissOnConfirm: Boolean): VipPreDialog {
        this.dismissOnConfirm = dismissOnConfirm
        return this
    }

    fun setOnCancelListener(callBack: (VipPreDialog) -> Unit): VipPreDialog {
        this.onCancelCallback = callBack
        return this
    }

    fun setOnConfirmListener(callBack: (VipPreDialog) -> Unit): VipPreDialog {
        this.onConfirmCallback = callBack
        return this
    }

    /**
     * Only the last title set before the view exists is applied, because each call replaces
     * pendingTitleAction.
     */
    fun setTitle(title: CharSequence): VipPreDialog {
        if (!this::tvTitle.isInitialized) {
            pendingTitleAction = Runnable {
                tvTitle.text = title
            }
        } else {
            tvTitle.text = title
        }
        return this
    }

    fun showDialog() {
        show(fr, "")
    }

    /**
     * Dismissal is requested first and the callback follows; a click on a view with neither id
     * does nothing.
     */
    override fun onClick(v: View) {
        val id: Int = v.getId()
        if (id == R.id.cancel) {
            if (dismissOnCancel) {
                this.dismiss()
            }
            onCancelCallback?.invoke(this)
        } else if (id == R.id.confirm) {
            if (dismissOnConfirm) {
                this.dismiss()
            }
            onConfirmCallback?.invoke(this);
        }
    }

    /**
     * Also fires when a button click caused the dismissal, so that path calls two callbacks.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke(this)
    }

}
