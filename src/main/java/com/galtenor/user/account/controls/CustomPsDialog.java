/*
 * Shows a loading dialog with a spinning progress wheel and an optional message, which the user
 * cannot dismiss. The constructor inflates the layout and styles the window. onCreate later sizes
 * the window from dp values and installs the content. show(String) displays the dialog and then
 * sets its text. Width and height are read only when the dialog is created, so setHeight must come
 * before the first show. Attach and detach callbacks keep a flag that callers can query.
 */
package com.galtenor.user.account.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.user.account.R;

public class CustomPsDialog extends Dialog {
    private View addGameLoadProgress;
    private TextView title;
    /**
     * Size in dp, converted to pixels in onCreate; both default to 82dp.
     */
    private int height = 82, width = 82;
    private boolean isAttachedToWindow = false;

    public CustomPsDialog(Context context) {
        super(context, R.style.account_theme_dialog_no_title2);
        // If inflation or styling throws, the exception is dropped and title may stay null, which
        // show(String) checks before using it.
        try {
            init(context);
        } catch (Exception e) {
        }
    }

    /**
     * Parameter order is height, then width. It takes effect only if called before onCreate runs,
     * that is, before the dialog is first shown.
     */
    public void setHeight(int height, int width) {
        this.height = height;
        this.width = width;
    }

    private void init(Context context) {
        addGameLoadProgress = LayoutInflater.from(context).inflate(R.layout.account_dialog_loading_progress, null, false);
        title = addGameLoadProgress.findViewById(R.id.title);
        // Together with the back-key listener in onCreate, this leaves no user gesture that
        // dismisses the dialog, so code has to dismiss it.
        this.setCanceledOnTouchOutside(false);
        //更新背景色
        Drawable shape = context.getResources().getDrawable(R.drawable.account_bg_dialog_loading_progress);
        getWindow().setBackgroundDrawable(shape);

        ProgressWheel progressWheel = addGameLoadProgress.findViewById(R.id.progress);
        progressWheel.setBarColor(Color.rgb(15, 157, 88));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Context context = getContext();
            // Consumes the back key so it does not cancel the dialog; all other keys pass through.
            setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            // Example: 82dp on a density 2.75 screen gives (int)(225.5 + 0.5) = 226 pixels.
            int w = dip2px(context, width);
            int h = dip2px(context, height);
            // The window attributes and the content layout params get the same pixel size, so the
            // window and the inflated view share one size.
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = w;
            layoutParams.height = h;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            setContentView(addGameLoadProgress, params);
        } catch (Exception e) {
        }
    }

    public void show(String msg) {
        try {
            // Text is set after show(); a null title, left by a failed init, only skips the text.
            show();
            if (title != null) {
                title.setText(msg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of
     * truncating them.
     */
    private int dip2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
    }

    /**
     * True between onAttachedToWindow and onDetachedFromWindow; false before the first attach.
     */
    public boolean getAttachedToWindowState() {
        return isAttachedToWindow;
    }
}
