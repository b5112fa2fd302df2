/*
 * Builds a dialog fragment with an optional top icon, a close icon, a title, a content text and
 * one confirm button, configured through chained setters that each return the dialog. Each view
 * setter writes to its view at once if the view exists, or otherwise stores a Runnable that
 * setContent replays after inflating the layout. Button clicks reach onClick, which dismisses
 * and/or runs the confirm callback, and every dismissal that reaches onDismiss runs the dismiss
 * callback.
 */
package com.galtenor.kxqp.ui.dialog

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentManager

import com.mibelor.na.R

/**
 * Dialog with a title, a content text and a single confirm button.
 * Setters called before the views exist are deferred until [setContent].
 */
class SingleButtonDialog(private val mFragmentManager: FragmentManager) : BaseDialogFragment(),
    View.OnClickListener {
    /**
     * Defaults to true, so a confirm click dismisses the dialog unless the caller turns this off.
     */
    private var confirmAutoDismiss: Boolean = true
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var ivTopIcon: ImageView
    private lateinit var ivClose: ImageView
    private lateinit var btnConfirm: TextView
    /**
     * Each pending Runnable keeps only the latest value, so calling the same setter twice before
     * inflation keeps the second call.
     */
    private var setContentTextRunnable: Runnable? = null
    private var setTitleTextRunnable: Runnable? = null
    private var setConfirmTextRunnable: Runnable? = null
    private var confirmCallBack: ((SingleButtonDialog) -> Unit)? = null
    private var dismissCallBack: ((SingleButtonDialog) -> Unit)? = null
    private var setTopIconRunnable: Runnable? = null
    private var setCloseIconRunnable:Runnable? = null

    /**
     * This only ever makes the icon visible, and nothing in this class hides it again.
     */
    fun setTopIconResource(@DrawableRes resId: Int): SingleButtonDialog {
        if (!this::ivTopIcon.isInitialized) {
            setTopIconRunnable = Runnable {
                ivTopIcon.visibility = View.VISIBLE
                ivTopIcon.setImageResource(resId)
            }
        } else {
            ivTopIcon.visibility = View.VISIBLE
            ivTopIcon.setImageResource(resId)
        }
        return this
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    fun setCloseIconVisibility(visibility:Int): SingleButtonDialog {
        if (!this::ivClose.isInitialized) {
            setCloseIconRunnable = Runnable {
                ivClose.visibility = visibility
            }
        } else {
            ivClose.visibility = visibility
        }
        return this
    }

    fun setTitleText(msg: String): SingleButtonDialog {
        if (!this::tvTitle.isInitialized) {
            setTitleTextRunnable = Runnable {
                tvTitle.text = msg
            }
        } else {
            tvTitle.text = msg
        }
        return this
    }

    fun setContentText(msg: String): SingleButtonDialog {
        if (!this::tvContent.isInitialized) {
            setContentTextRunnable = Runnable {
                tvContent.text = msg
            }
        } else {
            tvContent.text = msg
        }
        return this
    }

    fun setConfirmText(msg: String): SingleButtonDialog {
        if (!this::btnConfirm.isInitialized) {
            setConfirmTextRunnable = Runnable {
                btnConfirm.text = msg
            }
        } else {
            btnConfirm.text = msg
        }
        return this
    }

    fun setOnConfirm(callBack: ((SingleButtonDialog) -> (Unit))): SingleButtonDialog {
        this.confirmCallBack = callBack
        return this
    }

    fun setOnDismiss(callBack: ((SingleButtonDialog) -> (Unit))): SingleButtonDialog {
        this.dismissCallBack = callBack
        return this
    }

    //点击确认时是否自动关闭弹窗
    fun setConfirmAutoDismiss(confirmAutoDismiss: Boolean): SingleButtonDialog {
        this.confirmAutoDismiss = confirmAutoDismiss
        return this
    }

    /**
     * super runs first, then the dismiss callback, which fires for the close button, an
     * auto-dismissing confirm and any other dismissal routed here.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        this.dismissCallBack?.invoke(this)
    }

    /**
     * Uses the manager passed to the constructor and an empty tag.
     */
    fun show(){
        show(mFragmentManager, "")
    }

    /**
     * The views must be assigned before the stored Runnables run, because each Runnable reads a
     * lateinit view and would throw UninitializedPropertyAccessException otherwise.
     */
    override fun setContent(layout: FrameLayout?) {
        val contentView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_single_button, null)
        ivTopIcon = contentView.findViewById(R.id.iv_top_icon)
        ivClose = contentView.findViewById(R.id.iv_close)
        tvTitle = contentView.findViewById(R.id.dialog_title)
        tvContent = contentView.findViewById(R.id.dialog_content)
        btnConfirm = contentView.findViewById(R.id.confirm)
        // After this point the views are initialized, so later setter calls write directly instead
        // of storing Runnables.
        setTopIconRunnable?.run()
        setCloseIconRunnable?.run()
        setTitleTextRunnable?.run()
        setContentTextRunnable?.run()
        setConfirmTextRunnable?.run()

        ivClose.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        // With a null layout the views are still set up and wired, but nothing is shown.
        layout?.addView(contentView)
    }

    /**
     * Clicks are dispatched by view id, and any id other than these two is ignored.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        when (id) {
            // With auto-dismiss off, the dialog stays open and the confirm callback must close it
            // if needed.
            R.id.confirm -> {
                if (confirmAutoDismiss) dismiss()
                confirmCallBack?.invoke(this)
            }

            // This dismisses without running the confirm callback.
            R.id.iv_close -> {
                dismiss()
            }
        }

    }

}
