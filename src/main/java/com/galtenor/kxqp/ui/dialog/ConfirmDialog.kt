/*
 * Builds a two-button confirmation dialog fragment through chained setters that each return the
 * same instance. A message or button label set before the layout exists is stored as a runnable
 * and replayed once setContent inflates the views. After that, labels are written straight to the
 * views. A click on cancel or confirm can dismiss the dialog first and then calls the matching
 * callback, and a dismissal also reaches the dismiss callback.
 */
package com.galtenor.kxqp.ui.dialog

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.mibelor.na.R

class ConfirmDialog() : BaseDialogFragment(),View.OnClickListener {
    private var setTextRunnable:Runnable? = null
    private var setCancelTextRunnable:Runnable? = null
    private var setConfirmTextRunnable:Runnable? = null
    private var cancelCallBack:( (ConfirmDialog)->Unit)? = null
    private var confirmCallBack:( (ConfirmDialog)->Unit)? = null
    private var dismissCallBack:( (ConfirmDialog)->Unit)? = null
    /**
     * Set only by the secondary constructor, and show() needs it, so a dialog built with the
     * no-argument constructor must be shown through the inherited show(manager, tag).
     */
    private lateinit var fr:FragmentManager
    /**
     * Both flags default to false, so a click leaves the dialog open unless auto-dismiss is
     * enabled or the callback dismisses it.
     */
    private var cancelAutoDismiss=false
    private var confirmAutoDismiss=false

    constructor(fr:FragmentManager) : this() {
        this.fr = fr
    }

    // Text set before the views exist is applied later in setContent
    fun setText(msg: String): ConfirmDialog {
        if(!::tvMsg.isInitialized){
            // Only the latest text is kept, because a second call before inflation replaces this
            // runnable.
            setTextRunnable = Runnable { tvMsg.text=msg }
        }else{
            tvMsg.text = msg
        }
        return this
    }

    fun setCancelText(msg: String): ConfirmDialog {
        if(!::btnCancel.isInitialized){
            setCancelTextRunnable = Runnable { btnCancel.text=msg }
        }else{
            btnCancel.text = msg
        }
        return this
    }

    fun setConfirmText(msg: String): ConfirmDialog {
        if(!::btnConfirm.isInitialized){
            setConfirmTextRunnable = Runnable { btnConfirm.text=msg }
        }else{
            btnConfirm.text = msg
        }
        return this
    }

    fun setOnCancel(callBack: (ConfirmDialog)->Unit): ConfirmDialog {
        cancelCallBack=callBack
        return this
    }


    fun setOnConfirm(callBack: (ConfirmDialog)->Unit): ConfirmDialog {
        confirmCallBack=callBack
        return this
    }


    fun setOnDismiss(callBack: (ConfirmDialog)->Unit): ConfirmDialog {
        dismissCallBack=callBack
        return this
    }


    fun setCancelAutoDismiss(cancelAutoDismiss:Boolean): ConfirmDialog {
        this.cancelAutoDismiss=cancelAutoDismiss
        return this
    }

    fun setConfirmAutoDismiss(confirmAutoDismiss:Boolean): ConfirmDialog {
        this.confirmAutoDismiss=confirmAutoDismiss
        return this
    }

    fun show(){
        show(fr,"")
    }


    override fun setContent(layout: FrameLayout?) {
        // The layout is inflated with no parent and then added to layout. If layout is null, the
        // views are still found and queued texts applied, but nothing is attached.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm,null)
        tvMsg = view.findViewById(R.id.msg)
        btnCancel = view.findViewById(R.id.cancel)
        btnConfirm = view.findViewById(R.id.confirm)
        setTextRunnable?.run()
        setCancelTextRunnable?.run()
        setConfirmTextRunnable?.run()
        btnCancel.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        layout?.addView(view)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs after the superclass handling, so it also fires for dismissals caused by the
        // auto-dismiss flags.
        dismissCallBack?.invoke(this)
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.cancel->{
                // Dismissal is requested before the callback, and the callback still runs and
                // receives this dialog.
                if(cancelAutoDismiss){
                    dismiss()
                }
                cancelCallBack?.invoke(this)
            }
            R.id.confirm->{
                if(confirmAutoDismiss){
                    dismiss()
                }
                confirmCallBack?.invoke(this)
            }
        }
    }

    private lateinit var tvMsg:TextView
    private lateinit var btnCancel:TextView
    private lateinit var btnConfirm:TextView

}
