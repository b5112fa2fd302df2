/*
 * Shows a DialogFragment whose title, message, two buttons, divider and optional embedded content
 * view are all driven by a Config filled through Builder. build() creates the fragment and hands
 * it that Config. When the view is created, initView finds the fixed child views, parseConfig
 * applies the Config to them and to the Dialog, and registerEvent wires the buttons. onStart sizes
 * the window, and onDismiss and onCancel forward to the listeners that parseConfig copied out of
 * the Config.
 */
package com.galtenor.kxqp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibelor.na.R;
import com.galtenor.feedback.impl.utils.DensityUtil;

/**
 * The Config lives only in a field, and onSaveInstanceState stores nothing. A fragment that the
 * system restores through the no-argument constructor therefore has no Config, so parseConfig
 * returns at once, leaving the layout defaults and no listeners.
 */
public class ContainerDialog extends DialogFragment {
    private static final String TAG = "ContainerDialog";
    TextView mTitleView;
    TextView mMessageView;
    TextView mLeftButtonView;
    TextView mRightButtonView;
    FrameLayout mContainerView;
    View lineView;
    private Config mConfig;
    View mContentView;
    private Context mContext;

    private DialogInterface.OnDismissListener mDismissListener;
    private DialogInterface.OnCancelListener mCancelListener;

    public ContainerDialog() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        Window window = getDialog().getWindow();
        // getDialog() already exists when DialogFragment calls onCreateView, so its window can be
        // styled here. The window's content view serves only as the parent for layout parameters;
        // the inflated view is not attached to it.
        View contentView = inflater.inflate(R.layout.customize_dialog_container, window.findViewById(android.R.id.content), false);
        // The transparent background lets the layout's own background show. The width set here is
        // replaced in onStart.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initView(contentView);
        registerEvent();

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        // Width is the screen width minus 72 dp; for example, if 72 dp converts to 216 px, a 1080
        // px screen gives 864 px. This runs after super.onStart(), which shows the dialog, so it
        // overrides the MATCH_PARENT width set in onCreateView.
        attributes.width = mContext.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(mContext, 72f);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(attributes);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // state is intentionally not saved
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, where a plain commit would throw. The cost is that the addition is not kept if
        // that state is later restored.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listeners stay null until parseConfig runs with a Config, so these forwards do
        // nothing otherwise.
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
    }

    private void initView(View contentView) {
        mTitleView = contentView.findViewById(R.id.tv_title);
        mMessageView = contentView.findViewById(R.id.tv_message);
        mLeftButtonView = contentView.findViewById(R.id.tv_button_left);
        mRightButtonView = contentView.findViewById(R.id.tv_button_right);
        mContainerView = contentView.findViewById(R.id.fl_content);
        lineView = contentView.findViewById(R.id.v_border);
        // parseConfig writes into the views directly, so it must run only after all of them are
        // found.
        parseConfig();
    }

    private void parseConfig() {
        if (mConfig == null) {
            return;
        }

        Dialog dialogInstance = getDialog();
        if (dialogInstance != null) {
            dialogInstance.setCanceledOnTouchOutside(mConfig.cancelableTouchOutside);
            // With cancelableBackPress false, the key listener consumes BACK so the key never
            // reaches the dialog. setCancelable is left untouched in that case, so an outside
            // touch still follows cancelableTouchOutside.
            if (!mConfig.cancelableBackPress) {
                dialogInstance.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                dialogInstance.setCancelable(mConfig.cancelableBackPress);
            }
        }

        mDismissListener = mConfig.dismissListener;
        mCancelListener = mConfig.cancelListener;

        mContentView = mConfig.contentView;
        // The title is parsed as HTML. A null title leaves the layout's own text.
        if (mConfig.title != null) {
            mTitleView.setText(Html.fromHtml(mConfig.title));
        }
        // The right button is always shown and takes rightButton as given. Only the left button
        // hides when its text is empty.
        mRightButtonView.setText(mConfig.rightButton);
        if (TextUtils.isEmpty(mConfig.leftButton)) {
            mLeftButtonView.setVisibility(View.GONE);
        } else {
            mLeftButtonView.setText(mConfig.leftButton);
        }
        if (TextUtils.isEmpty(mConfig.message)) {
            mMessageView.setVisibility(View.GONE);
        } else {
            mMessageView.setText(mConfig.message);
            // A gravity of 0, which is the Config default, keeps the layout's gravity.
            if (mConfig.messageGravity != 0) {
                mMessageView.setGravity(mConfig.messageGravity);
            }
        }

        // htmlMsg is applied after message, so when both are set the HTML text replaces the plain
        // one. It also makes the view visible even if message was empty, and messageGravity is
        // applied only in the plain-message branch.
        if (!TextUtils.isEmpty(mConfig.htmlMsg)) {
            mMessageView.setVisibility(View.VISIBLE);

            mMessageView.setText(Html.fromHtml(mConfig.htmlMsg));
        }

        // INVISIBLE keeps the divider's space in the layout.
        if (mConfig.hideLine) {
            lineView.setVisibility(View.INVISIBLE);
        }

        // An explicit contentView takes precedence over contentViewId, and an id of 0 means no
        // content. Inflating with a null parent drops the root's layout_ attributes, so the
        // container's default layout parameters apply.
        if (mContentView == null) {
            if (mConfig.contentViewId == 0) {
                return;
            }
            View view = LayoutInflater.from(getContext()).inflate(mConfig.contentViewId, null, false);
            if (view == null) {
                return;
            }
            mContentView = view;
        }

        if (mContentView == null) {
            return;
        }
        mContainerView.addView(mContentView);
    }

    private void registerEvent() {
        // Clicks do not dismiss the dialog on their own. The listener receives the fragment and
        // must dismiss it when needed.
        mLeftButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfig == null || mConfig.leftListener == null) {
                    return;
                }
                mConfig.leftListener.onClick(ContainerDialog.this);
            }
        });

        mRightButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfig == null || mConfig.rightListener == null) {
                    return;
                }
                mConfig.rightListener.onClick(ContainerDialog.this);
            }
        });
    }

    /**
     * Called only from Builder.build(), before the fragment is shown, so the Config is in place
     * when onCreateView runs.
     */
    private void setConfig(Config config) {
        mConfig = config;
    }

    /**
     * Returns null before onCreateView, and also when neither contentView nor contentViewId was
     * configured.
     */
    public View getContentView() {
        return mContentView;
    }

    /**
     * Every setter writes into one Config instance, and build() hands that same instance to the
     * dialog. Setters called after build() therefore still reach that dialog's Config.
     */
    public static class Builder {

        private Config config = new Config();

        public Builder() {

        }

        public Builder setTitle(String title) {
            config.title = title;
            return Builder.this;
        }

        public Builder setMessage(String message) {
            config.message = message;
            return Builder.this;
        }

        public Builder setHtmlMessage(String message) {
            config.htmlMsg = message;
            return Builder.this;
        }

        public Builder setHideLine(boolean hide) {
            config.hideLine = hide;
            return Builder.this;
        }

        public Builder setMessageGravity(int gravity) {
            config.messageGravity = gravity;
            return Builder.this;
        }

        public Builder setLeftButton(String text) {
            config.leftButton = text;
            return Builder.this;
        }

        public Builder setLeftListener(ClickListener listener) {
            config.leftListener = listener;
            return Builder.this;
        }

        public Builder setRightButton(String text) {
            config.rightButton = text;
            return Builder.this;
        }

        public Builder setRightListener(ClickListener listener) {
            config.rightListener = listener;
            return Builder.this;
        }

        public Builder setContentView(View contentView) {
            config.contentView = contentView;
            return Builder.this;
        }

        public Builder setContentViewId(int contentViewId) {
            config.contentViewId = contentViewId;
            return Builder.this;
        }

        public Builder setCancelableBackPress(boolean cancel) {
            config.cancelableBackPress = cancel;
            return Builder.this;
        }

        public Builder setCancelableTouchOutside(boolean cancel) {
            config.cancelableTouchOutside = cancel;
            return Builder.this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            config.dismissListener = listener;
            return Builder.this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            config.cancelListener = listener;
            return Builder.this;
        }

        public ContainerDialog build() {
            ContainerDialog dialog = new ContainerDialog();
            dialog.setConfig(config);
            return dialog;
        }

    }

    /**
     * Defaults: back and outside-touch cancelling both enabled, divider shown, no content, and
     * gravity 0 (the layout default). Any string left unset is null.
     */
    static class Config {
        String title;
        String message;
        String htmlMsg;
        int messageGravity;
        String leftButton;
        String rightButton;
        ClickListener leftListener;
        ClickListener rightListener;
        boolean cancelableBackPress = true;
        boolean cancelableTouchOutside = true;
        View contentView;
        int contentViewId;
        boolean hideLine = false;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnCancelListener cancelListener;
    }

    public interface ClickListener {
        void onClick(DialogFragment fragment);
    }
}
