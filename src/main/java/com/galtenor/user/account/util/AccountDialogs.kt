/*
 * Builds and shows one custom two-button dialog layout for account screens. All three public entry
 * points go through buildDialog and differ only in the text and callbacks they pass: message with
 * confirm, title and content with confirm, or both callbacks, the last also returning the dialog.
 * Each button first dismisses the dialog, then runs its callback if one is set, then records which
 * side was tapped in lastAction. The context must be an Activity, and nothing is shown when it is
 * finishing.
 */
package com.galtenor.user.account.util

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
 * 封装弹窗
 */
object AccountDialogs {
    /**
     * Set to action_cancel or action_confirm after each tap, and shared by every dialog because
     * this is a single object.
     */
    private var lastAction: String? = null //点击左侧右侧哪个

    /**
     * 只有确认回调的提示dialog
     */
    @JvmStatic
    fun showMessageDialog(context: Context, prompt: String, runnable: Runnable) {
        // This is null when the activity is finishing, so the safe call skips show.
        val dialog = buildSimpleDialog(context, prompt, runnable)
        dialog?.show()
    }

    /**
     * 返回 && 确认 的dialog
     */
    @JvmStatic
    fun showConfirmDialog(
        context: Context,
        prompt: String,
        content: String?,
        runnable: Runnable
    ) {
        // With null for cancel, the left button only closes the dialog.
        val dialog = buildDialog(context, prompt, content, null, runnable)
        dialog?.show()
    }

    /**
     * 创建并显示dialog
     */
    @JvmStatic
    fun createAndShowDialog(
        context: Context,
        prompt: String,
        content: String?,
        cancel: Runnable,
        confirm: Runnable
    ): Dialog? {
        val dialog = buildDialog(context, prompt, content, cancel, confirm)
        dialog?.show()
        // Returned so the caller can dismiss the dialog later; it is null when nothing was shown.
        return dialog
    }

    private fun buildSimpleDialog(
        context: Context,
        title: String,
        runnable: Runnable
    ): Dialog? {
        return buildDialog(context, title, null, null, runnable)
    }

    private fun buildDialog(
        context: Context,
        title: String,
        content: String?,
        cancel: Runnable?,
        confirm: Runnable?
    ): Dialog? {
        val dialogView: View = LayoutInflater.from(context).inflate(R.layout.account_dialog_custom, null)
        val dialog = Dialog(context, R.style.account_custom_dialog_theme)
        // The cast throws ClassCastException for any non-Activity context; this check runs after
        // the Dialog is constructed but before its content is set.
        if ((context as Activity).isFinishing) {
            return null
        }
        dialog.setContentView(dialogView)
        val window = dialog.window
        // window!! assumes the dialog already has a window.
        window!!.setBackgroundDrawableResource(R.color.account_dialog_bg_color)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 代表水平、垂直方向上都居中
        layoutParams.gravity = Gravity.CENTER
        // The attributes are written back so the width, height and gravity changes take effect.
        window.attributes = layoutParams

        //找到对应控件赋值并设置点击监听
        (dialogView.findViewById<View>(R.id.tv_title) as TextView).text = title
        val tvContent =
            dialogView.findViewById<View>(R.id.tv_content) as TextView
        // Null or empty content keeps the layout's own text.
        if (!TextUtils.isEmpty(content)) {
            tvContent.text = content
        }
        val tvLeft = dialogView.findViewById<TextView>(R.id.tv_left)
        // Each listener captures this dialog, so a tap dismisses the dialog it belongs to.
        tvLeft.setOnClickListener { view -> onCancelClick(dialog, cancel, view) }
        val tvRight = dialogView.findViewById<TextView>(R.id.tv_right)
        tvRight.setOnClickListener { view -> onConfirmClick(dialog, confirm, view) }
        return dialog
    }

    private fun onCancelClick(dialog: Dialog, cancel: Runnable?, view: View) {
        // Dismissing first means a callback that opens another dialog does so after this one has
        // closed.
        dialog.dismiss()
        cancel?.run()
        lastAction = "action_cancel"
    }

    private fun onConfirmClick(
        dialog: Dialog,
        confirm: Runnable?,
        view: View
    ) {
        dialog.dismiss()
        confirm?.run()
        lastAction = "action_confirm"
    }
}
