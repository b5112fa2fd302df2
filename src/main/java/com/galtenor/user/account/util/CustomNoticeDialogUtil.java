/*
 * Shows a two-button confirmation dialog over an Activity and records which button was pressed.
 * Both intercept overloads build the dialog through getNoticeDialog and show it only when it comes
 * back non-null; the three-argument builder forwards a null description. The confirm button runs
 * the caller's Runnable, while the cancel button only closes the dialog. The outcome is written to
 * the static sAction, which every dialog shares, so it reflects only the latest click.
 */
package com.galtenor.user.account.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtenor.user.account.R;

public class CustomNoticeDialogUtil {
    /**
     * Stays null until a button in some dialog is clicked; closing a dialog any other way leaves
     * the earlier value in place.
     */
    public static String sAction;
    public static final String ACTION_CANCEL = "action_cancel";
    public static final String ACTION_CONFIRM = "action_confirm";

    /**
     * 拦截时弹出弹窗
     *
     * @param context  上下文
     * @param title    弹窗题目
     * @param listener 监听
     */
    public static void intercept(Context context, String title, final Runnable listener) {
        Dialog dialog = getNoticeDialog(context, title, listener);
        if (dialog != null)
            dialog.show();
    }

    /**
     * 拦截时弹出弹窗
     *
     * @param context  上下文
     * @param title    弹窗题目
     * @param desc     描述
     * @param listener 监听
     */
    public static void intercept(Context context, String title, String desc,
                                 final Runnable listener) {
        Dialog dialog = getNoticeDialog(context, title, desc, listener);
        if (dialog != null)
            dialog.show();
    }

    private static Dialog getNoticeDialog(Context context, String title, final Runnable listener) {
        return getNoticeDialog(context, title, null, listener);
    }

    private static Dialog getNoticeDialog(Context context, String title, String desc,
                                          final Runnable listener) {
        View viewContent = LayoutInflater.from(context).inflate(R.layout.account_dialog_custom, null);
        final Dialog customDialog = new Dialog(context, R.style.account_custom_dialog_theme);
        // The context must be an Activity or this cast throws; when that Activity is finishing,
        // null is returned so the callers skip show().
        if (((Activity) context).isFinishing()) return null;
        customDialog.setContentView(viewContent);
        Window dialogWindow = customDialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.account_dialog_bg_color);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        ((TextView) viewContent.findViewById(R.id.tv_title)).setText(title);
        TextView tvContent = viewContent.findViewById(R.id.tv_content);
        // An empty or null description leaves the text that the layout already defines for
        // tv_content.
        if (!TextUtils.isEmpty(desc)) tvContent.setText(desc);
        viewContent.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                sAction = ACTION_CANCEL;
            }
        });
        viewContent.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // The listener must be non-null; it runs before sAction is set, so code inside it
                // still sees the previous outcome.
                listener.run();
                sAction = ACTION_CONFIRM;
            }
        });
        return customDialog;
    }
}
