/*
 * Builds a modal two-button message dialog whose layout and child views are all looked up by
 * resource name through ResourceUtil. Callers fill a Builder and call create() or show(). The
 * dialog keeps a reference to that Builder and reads its fields only in onCreate, so Builder
 * changes made before the dialog is first shown still take effect. onCreate inflates the layout,
 * sizes the window, and then initView binds the texts, visibility and click handlers.
 */
package com.galtenor.kxqp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtenor.kxqp.util.resource.ResourceUtil;

/**
 * Button actions receive the dialog, but nothing here dismisses it for them, so an action must
 * call dismiss() itself when the dialog should close.
 */
public class CommonSimpleDialog extends Dialog {
    private View mContentView;

    private final Context mContext;
    private Builder mBuilder;

    /**
     * Uses the style named pop_custom_dialog_theme, which is resolved at runtime by its name.
     */
    private CommonSimpleDialog(Context context, Builder builder) {
        this(context, ResourceUtil.getIdOfStyle(context, "pop_custom_dialog_theme"), builder);
    }

    private CommonSimpleDialog(Context context, int themeResId, Builder builder) {
        super(context, themeResId);
        this.mContext = context;
        this.mBuilder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null or empty layoutName falls back to the layout named dialog_viptips.
        mContentView = ResourceUtil.getLayout(mContext, TextUtils.isEmpty(mBuilder.layoutName) ? "dialog_viptips" : mBuilder.layoutName);

        setContentView(mContentView);
        // Neither the back key nor an outside touch cancels the dialog, so it closes only through
        // a button action or the close button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Width is the screen width minus 72 dp. For example, if 72 dp converts to 216 px (density
        // 3), a 1080 px wide screen gives an 864 px dialog.
        attr.width = mContext.getResources().getDisplayMetrics().widthPixels - ResourceUtil.dip2px(mContext, 72f);
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attr);

        initView();
    }

    public View getContentView() {
        return mContentView;
    }

    private void initView() {
        // A custom layout may lack any of these views, so each block checks for null. Any other
        // exception is printed rather than thrown, which can leave the dialog partly bound.
        try {
            TextView left = findViewById(ResourceUtil.getId(mContext, "btn_left"));
            TextView right = findViewById(ResourceUtil.getId(mContext, "btn_right"));
            TextView title = findViewById(ResourceUtil.getId(mContext, "tv_title"));
            TextView message = findViewById(ResourceUtil.getId(mContext, "tv_message"));
            View lineView = findViewById(ResourceUtil.getId(mContext, "line"));
            View close = findViewById(ResourceUtil.getId(mContext, "btn_close"));
            // The left button is hidden when showLeftButton is false or leftText is empty, and in
            // either case the divider line is hidden too. With showLeftButton false the text is
            // still set, but the view stays gone.
            if (left != null) {
                if (!mBuilder.showLeftButton) {
                    left.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(mBuilder.leftText)) {
                    left.setText(mBuilder.leftText);
                } else {
                    left.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                }

                // The action gets the dialog so it can dismiss it. With no action set, a click
                // does nothing.
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mBuilder.leftAction0 != null) {
                            mBuilder.leftAction0.onClick(view, CommonSimpleDialog.this);
                        }
                    }
                });
            }


            if (title != null) {
                if (!TextUtils.isEmpty(mBuilder.title)) {
                    title.setText(mBuilder.title);
                } else {
                    title.setVisibility(View.GONE);
                }
            }

            // An empty rightText hides the right button and the divider. The Builder defaults the
            // two button texts to the literal words left and right, so callers normally replace
            // them.
            if (right != null) {
                if (!TextUtils.isEmpty(mBuilder.rightText)) {
                    right.setText(mBuilder.rightText);
                } else {
                    right.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                }

                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mBuilder.rightAction0 != null) {
                            mBuilder.rightAction0.onClick(view, CommonSimpleDialog.this);
                        }
                    }
                });
            }

            if (title != null && !TextUtils.isEmpty(mBuilder.title)) {
                title.setText(mBuilder.title);
            }

            if (message != null && !TextUtils.isEmpty(mBuilder.message)) {
                message.setText(mBuilder.message);
            }

            // When showCloseButton is false, the close view keeps whatever visibility the layout
            // gives it.
            if (close != null && mBuilder.showCloseButton) {
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonSimpleDialog.this.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Action0 {
        void onClick(View view, Dialog dialog);
    }

    /**
     * The dialog reads these public fields directly. The context stored by the constructor is used
     * for both the theme lookup and inflation.
     */
    public static class Builder {
        public Context mContext;
        public String title;
        public boolean showCloseButton;
        public boolean showLeftButton = true;
        public String message;
        public String leftText = "left";
        public String rightText = "right";
        public String layoutName;
        public Action0 leftAction0, rightAction0;

        public Builder(Context ctx) {
            this.mContext = ctx;
        }

        public Builder setLeftText(String text) {
            this.leftText = text;
            return this;
        }

        public Builder setRightText(String text) {
            this.rightText = text;
            return this;
        }

        public Builder setContentView(String layout) {
            this.layoutName = layout;
            return this;
        }

        public Builder setLeftAction(Action0 l) {
            this.leftAction0 = l;
            return this;
        }

        public Builder setRightAction(Action0 r) {
            this.rightAction0 = r;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder showCloseButton(boolean show) {
            this.showCloseButton = show;
            return this;
        }

        public Builder showLeftButton(boolean show) {
            this.showLeftButton = show;
            return this;
        }

        /**
         * create() and show() each build a new dialog over this same Builder, so calling both
         * produces two separate dialogs.
         */
        public CommonSimpleDialog create() {
            return new CommonSimpleDialog(mContext, this);
        }

        public void show() {
            CommonSimpleDialog dialog = new CommonSimpleDialog(mContext, this);
            dialog.show();
        }
    }

}
