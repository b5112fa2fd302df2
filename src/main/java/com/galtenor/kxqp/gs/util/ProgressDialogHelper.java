/*
 * Shows and hides one modal loading dialog through a lazily created shared instance. Callers get
 * the instance, call setContext with an Activity, then call show with a string resource name.
 * dismiss cancels the dialog and clears the instance and context, so the next use must fetch a
 * fresh instance and set the context again. Layout, view, drawable, animation, style and string
 * ids are all looked up by name at run time with getIdentifier.
 */
package com.galtenor.kxqp.gs.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import boot.BootUtil;

/**
 *
 * Description  对外提供一个进度dialog的展示,作为单例使用
 *
 **/
public class ProgressDialogHelper {
    public static ProgressDialogHelper instance;
    public Dialog dialog = null;
    public Context context;

    /**
     * Creates the instance on the first call, checking again under the class lock before creating
     * it.
     */
    public static ProgressDialogHelper getInstance() {
        if (instance == null) {
            synchronized (ProgressDialogHelper.class) {
                if (instance == null) {
                    instance = new ProgressDialogHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when no dialog exists. Otherwise it cancels the dialog only if it is showing
     * and BootUtil.isAlive accepts the context, swallowing any exception. It then drops the
     * dialog, the shared instance and the context in every case.
     */
    public void dismiss() {
        if (dialog != null) {
            boolean isShowing = dialog.isShowing();
            if (isShowing && BootUtil.isAlive(context)) {
                try {
                    dialog.cancel();
                } catch (Exception e) {

                }
            }
            dialog = null;
            instance = null;
            context = null;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void show(String stringName) {
        // The context is cast to Activity, so a non-Activity context throws here. An existing
        // dialog is reused unchanged, so stringName only takes effect when the dialog is first
        // built.
        if (dialog == null&&context!=null&&!((Activity)context).isFinishing()) {
            int res_layout_id = context.getResources().getIdentifier("custom_progress_dialog", "layout", context.getPackageName());
            View progressView = LayoutInflater.from(context).inflate(
                    res_layout_id, null, false);

            res_layout_id = context.getResources().getIdentifier("custom_progress_dialog_layout01", "id", context.getPackageName());
            res_layout_id = context.getResources().getIdentifier("custom_progress_dialog_img", "id", context.getPackageName());
            // The image view found by the name custom_progress_dialog_img shows the spinner
            // drawable, animated with progress_animator.
            ImageView loadingImageView = progressView.findViewById(res_layout_id);

            int res_drawable_id = context.getResources().getIdentifier("spinner", "drawable", context.getPackageName());
            loadingImageView.setImageDrawable(context.getResources().getDrawable(res_drawable_id));

            res_layout_id = context.getResources().getIdentifier("progress_animator", "anim", context.getPackageName());
            Animation animation = AnimationUtils.loadAnimation(context, res_layout_id);
            loadingImageView.startAnimation(animation);

            res_layout_id = context.getResources().getIdentifier("progress_note", "id", context.getPackageName());
            TextView tv = progressView.findViewById(res_layout_id);

            // stringName must name a string resource in the app package; the text is set from that
            // resource's id.
            res_layout_id = context.getResources().getIdentifier(stringName, "string", context.getPackageName());
            tv.setText(res_layout_id);

            int res_style_id = context.getResources().getIdentifier("custom_dialog_theme", "style", context.getPackageName());
            dialog = new Dialog(context, res_style_id);

            res_drawable_id = context.getResources().getIdentifier("dialog_transparent_bg", "drawable", context.getPackageName());
            dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(res_drawable_id));

            dialog.setContentView(progressView);
            //点击dialog外区域不关闭dialog
            dialog.setCanceledOnTouchOutside(false);

            // 监听因为键盘事件产生的取消事件，拦截掉KeyEvent.KEYCODE_BACK
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes Back for both key down and key up, so the user cannot close the
                    // dialog and only dismiss removes it.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        // Shown only when not already showing and BootUtil.isAlive accepts the context; this also
        // re-shows an existing dialog that was hidden without dismiss.
        if (dialog != null && !dialog.isShowing() && BootUtil.isAlive(context)) {
            dialog.show();
        }
    }
}
