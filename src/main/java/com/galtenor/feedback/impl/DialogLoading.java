/*
 * Loading dialog that the Back key cannot close. The constructor inflates the content view and
 * puts a rounded background on the window. onCreate, which runs when the dialog is first shown,
 * installs the Back-blocking listener and sizes the window and content. show(desc, color) displays
 * the dialog, then colours the title and progress wheel. setHeight only takes effect if called
 * before the first show, since the size is read in onCreate.
 */
package com.galtenor.feedback.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.feedback.R;
import com.galtenor.feedback.impl.utils.DensityUtil;

/**
 * 上传中框框滴滴滴
 */
public class DialogLoading extends Dialog {

    //菊花
    private ProgressWheel progress;
    private TextView title;
    //内容部分的view
    private View contentView;

    /**
     * Default size is 82 by 82, passed through DensityUtil.dip2px in onCreate.
     */
    private int height = 82;
    private int width = 82;

    /**
     * Arguments come in the order height, then width.
     */
    public void setHeight(int height, int width) {
        this.height = height;//高度
        this.width = width;//宽度
    }

    public DialogLoading(Context context) {
        super(context, R.style.feedback_theme_dialog_feedback);
        init(context);
    }

    /**
     * 拦截back按键，不关闭弹窗
     */
    final OnKeyListener keyListener = new OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes every Back key event, so Back never dismisses the dialog. Other keys fall
            // through to default handling.
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    };

    private void init(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.feedback_dialog_loading, null, false);
        title = contentView.findViewById(R.id.tv_title);
        setCanceledOnTouchOutside(false);
        //使用shape，将自定义的Drawable赋值给Window就能把控件变成圆角了
        Drawable drawable = context.getResources().getDrawable(R.drawable.feedback_shape_progress);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(drawable);
        }
        progress = contentView.findViewById(R.id.pw_progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure here is only printed and can leave the dialog without its content view.
        try {
            Context mContext = getContext();
            setOnKeyListener(keyListener);
            int widthPx = DensityUtil.dip2px(mContext, width);
            int heightPx = DensityUtil.dip2px(mContext, height);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = widthPx;
            params.height = heightPx;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthPx, heightPx);
            setContentView(contentView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(String desc, int mainThemeColor) {
        // show() comes first so onCreate has built the window before text and colour are set. Each
        // call reapplies both.
        show();//显示
        if (title != null) {
            title.setText(desc);
            title.setTextColor(mainThemeColor);
        }
        if (progress != null) {
            progress.setBarColor(mainThemeColor);
        }
    }
}
