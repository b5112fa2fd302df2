/*
 * A modal loading dialog. The constructor inflates the layout and styles the window, onCreate
 * sizes the window to 82 by 82 dp and installs the content, and showWithTitle shows it and sets
 * the text. The back key is swallowed and outside touches do not cancel it. attached follows
 * window attach and detach. Setup errors are swallowed, so a failure leaves the dialog incomplete
 * instead of crashing.
 */
package ui.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.ProgressWheel;

/**
 * 加载对话框
 */
public class LoadingDialog extends Dialog {

    public int heightDp = 82;
    public int widthDp = 82;
    public View contentView;

    public TextView titleView;

    public LoadingDialog(Context context) {
        super(context, R.style.account_theme_dialog_no_title2);
        try {
            initView(context);
        } catch (Exception e) {
        }
    }

    public final int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 82 dp at density 2.75 gives 225.5 + 0.5 = 226 px.
        return (int) (dp * density + 0.5f);
    }

    // 判断Dialog是否已经添加了。
    public boolean attached = false;

    public boolean isAttached() {
        return attached;
    }

    public final void initView(Context context) {
        // Inflated without a parent, so its size comes from the params passed to setContentView in
        // onCreate.
        contentView = LayoutInflater.from(context).inflate(R.layout.account_dialog_loading_progress, null, false);

        titleView = contentView.findViewById(R.id.title);

        setCanceledOnTouchOutside(false);

        Resources res = context.getResources();
        Drawable bg = res.getDrawable(R.drawable.account_bg_dialog_loading_progress);
        getWindow().setBackgroundDrawable(bg);

        ProgressWheel progressWheel = contentView.findViewById(R.id.progress);
        // The spinner bar color comes from the account main color resource.
        progressWheel.setBarColor(res.getColor(R.color.account_new_main_color));
    }

    public void showWithTitle(String title) {
        try {
            show();

            // titleView is null if initView failed, so the text is skipped.
            if (titleView != null) {
                titleView.setText(title);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Context context = getContext();
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key, so it cannot close the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true; //拦截返回键
                    }
                    return false;
                }
            });
            int width = dpToPx(context, widthDp);
            int height = dpToPx(context, heightDp);
            // Window width and height are edited in place; the same pixel sizes are also used as
            // the content view params. Because onCreate runs on the first show, changing widthDp
            // or heightDp afterwards has no effect.
            WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
            layoutParams.width = width;
            layoutParams.height = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            setContentView(contentView, params);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }
}
