/*
 * Builds and shows a confirmation dialog from one custom layout, with a title, optional content
 * text and left and right buttons. The show entry points all go through buildDialog, some by way
 * of buildPromptDialog, and show the result only when it is non-null, which is when the host
 * activity is not finishing. Each button dismisses the dialog, runs its optional callback, then
 * stores which button was pressed in lastAction. lastAction is shared by every dialog built here.
 */
package account.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galtenor.user.account.R

/**
 * 账号弹窗工具类
 */
object AccountDialogs {

    /** 记录最后一次触发的操作类型 */
    var lastAction: String? = null
        /**
         * Only the two click handlers change this value, so it holds the last button pressed in
         * any dialog, or null before the first click.
         */
        private set

    /** 取消按钮点击处理 */
    fun onCancelClicked(customDialog: Dialog, cancelCallback: Runnable?, view: View) {
        // The dialog is dismissed before the callback runs, so the callback always sees it closed.
        // lastAction is set only after the callback returns, so a callback that throws leaves the
        // previous value in place.
        customDialog.dismiss()
        cancelCallback?.run()
        lastAction = "action_cancel"
    }

    /** 确认按钮点击处理 */
    fun onConfirmClicked(customDialog: Dialog, confirmCallback: Runnable?, view: View) {
        customDialog.dismiss()
        confirmCallback?.run()
        lastAction = "action_confirm"
    }

    /** 带取消和确认回调的弹窗构建 */
    @JvmStatic
    fun showConfirmDialog(
        context: Context,
        prompt: String,
        contentHtml: String?,
        cancel: Runnable,
        confirm: Runnable
    ): Dialog? {
        // Returns the dialog so the caller can dismiss it later. It is null when the activity is
        // finishing, and then nothing is shown.
        val dlg = buildDialog(context, prompt, contentHtml, cancel, confirm)
        dlg?.show()
        return dlg
    }

    /** 仅有确认回调的提示弹窗 */
    @JvmStatic
    fun showPromptDialog(context: Context, prompt: String, runnable: Runnable) {
        val dlg = buildPromptDialog(context, prompt, runnable)
        dlg?.show()
    }

    /** 带内容和确认回调的弹窗 */
    @JvmStatic
    fun showPromptWithContent(
        context: Context,
        prompt: String,
        contentHtml: String?,
        runnable: Runnable
    ) {
        // With a null cancel callback the left button still dismisses the dialog and records
        // action_cancel.
        val dlg = buildDialog(context, prompt, contentHtml, null, runnable)
        dlg?.show()
    }

    fun buildPromptDialog(context: Context, title: String, confirmCallback: Runnable?): Dialog? {
        return buildDialog(context, title, null, null, confirmCallback)
    }

    fun buildDialog(
        context: Context,
        title: String,
        contentHtml: String?,
        cancelCallback: Runnable?,
        confirmCallback: Runnable?
    ): Dialog? {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.account_dialog_custom, null)
        val customDialog = Dialog(context, R.style.account_custom_dialog_theme)

        // The context must be an Activity. A finishing activity returns null here, after inflation
        // but before any window setup.
        if ((context as Activity).isFinishing) {
            return null
        }

        customDialog.setContentView(layout)

        val window = customDialog.window!!
        window.setBackgroundDrawableResource(R.color.account_dialog_bg_color)
        val params = window.attributes
        // The dialog fills the screen width, grows with its text and stays centred.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        window.attributes = params

        val tvTitle = layout.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title

        val tvContent = layout.findViewById<TextView>(R.id.tv_content)
        // A null or empty value leaves tv_content as the layout defines it. Any other value is set
        // as plain text, not parsed as HTML.
        val ok = !TextUtils.isEmpty(contentHtml)
        if (ok) {
            tvContent.text = contentHtml
        }

        val tvLeft = layout.findViewById<TextView>(R.id.tv_left)
        tvLeft.setOnClickListener { view -> onCancelClicked(customDialog, cancelCallback, view) }

        val tvRight = layout.findViewById<TextView>(R.id.tv_right)
        tvRight.setOnClickListener { view -> onConfirmClicked(customDialog, confirmCallback, view) }

        return customDialog
    }
}
