/*
 * Base for dialogs that inflate a layout named by a subclass and size and place their window
 * through overridable getters. onCreate inflates and sets the content, then applies width, height,
 * gravity, background and cancel flags, and calls initView last so subclasses can look up their
 * views there. By default the dialog is centred, wrap-content high, transparent and cancelable
 * both by back and by outside touch.
 */
package com.galtenor.kxqp.ui.images.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mibelor.na.R;
import com.galtenor.feedback.impl.utils.DensityUtil;

public abstract class PermissionBaseDialog extends Dialog {
    protected Context mContext;
    protected View mRootView;
    /**
     * Filled in onCreate just before getWidth is read, so the default width sees the real display
     * width.
     */
    protected int mScreenWidth;
    public PermissionBaseDialog(Context context) {
        this(context, R.style.theme_dialog_no_title2);
    }

    public PermissionBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public abstract int getLayoutName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = LayoutInflater.from(mContext).inflate(getLayoutName(), null);
        setContentView(mRootView);
        mScreenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = getWidth();
        layoutParams.height = getHeight();
        layoutParams.gravity = getGravity();
        getWindow().setBackgroundDrawable(getBackgroundDrawable());
        getWindow().setAttributes(layoutParams);
        setCancelable(getCancel());
        setCanceledOnTouchOutside(getOutCancel());
        // Called last, so the subclass sees inflated views and a configured window.
        initView();
    }

    protected abstract void initView();

    public boolean getOutCancel() {
        return true;
    }

    public boolean getCancel() {
        return true;
    }

    public int getWidth() {
        // Leaves a 35 dp margin on each side. For example, if 35 dp converts to 105 px, a 1080 px
        // display gives 1080 - 210 = 870 px.
        return mScreenWidth - 2 * DensityUtil.dip2px(mContext, 35.0F);
    }

    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(android.graphics.Color.TRANSPARENT);
    }
}
