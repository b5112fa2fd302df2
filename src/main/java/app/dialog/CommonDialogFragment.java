/*
 * Generic title, message and two-button dialog fragment, configured entirely through a Params
 * object that the Builder fills and attaches before showing. onCreateView inflates a shared
 * container, bindViews finds its child views, applyParams copies Params onto them and onto the
 * Dialog, and bindClicks routes button taps to the Params listeners. The dismiss and cancel
 * listeners are copied out of Params during applyParams, so they fire only once the view has been
 * built. onStart then sizes the window to the screen width minus 72dp.
 */
package app.dialog;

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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibelor.na.R;

import util.DisplayUtil;

public class CommonDialogFragment extends DialogFragment {
    /**
     * Null until setParams is called; with null Params, applyParams returns at once, which leaves
     * the layout's defaults and no listeners.
     */
    public Params params;

    public TextView titleView;
    public TextView messageView;
    public TextView leftButton;
    public TextView rightButton;
    public FrameLayout contentContainer;
    public View borderView;
    public View customView;
    public Context context;

    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnCancelListener cancelListener;

    public final void bindViews(View root) {
        titleView = root.findViewById(R.id.tv_title);
        messageView = root.findViewById(R.id.tv_message);
        leftButton = root.findViewById(R.id.tv_button_left);
        rightButton = root.findViewById(R.id.tv_button_right);
        contentContainer = root.findViewById(R.id.fl_content);
        borderView = root.findViewById(R.id.v_border);
        applyParams();
    }

    public final void applyParams() {
        if (params == null) return;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
            // When not cancelable, this listener consumes back presses instead of
            // setCancelable(false) being called, so cancelling by an outside touch is governed
            // only by canceledOnTouchOutside.
            if (!params.cancelable) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            } else {
                dialog.setCancelable(params.cancelable);
            }
        }
        dismissListener = params.onDismissListener;
        cancelListener = params.onCancelListener;
        customView = params.customView;
        // The title is parsed as HTML; a null title keeps the layout's text.
        if (params.title != null) titleView.setText(Html.fromHtml(params.title));
        rightButton.setText(params.rightText);
        // An empty or null left text hides the left button and leaves only the right one. The
        // right button's text is always set, even to null.
        if (TextUtils.isEmpty(params.leftText)) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setText(params.leftText);
        }
        if (TextUtils.isEmpty(params.message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(params.message);
            // Zero means no gravity was chosen, so the layout's gravity is kept.
            if (params.gravity != 0) {
                messageView.setGravity(params.gravity);
            }
        }
        // The HTML message is applied after the plain one and wins: it shows the view again even
        // when the plain message hid it, and replaces its text.
        if (!TextUtils.isEmpty(params.htmlMessage)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(Html.fromHtml(params.htmlMessage));
        }
        if (params.hideBorder) {
            borderView.setVisibility(View.INVISIBLE);
        }
        // A supplied customView takes priority over layoutRes. A layoutRes of 0 with no customView
        // means nothing is added to the content frame.
        if (customView == null) {
            if (params.layoutRes == 0) return;
            View v = LayoutInflater.from(getContext()).inflate(params.layoutRes, null, false);
            if (v != null) customView = v;
        }
        if (customView == null) return;
        // addView throws IllegalStateException if the custom view still has a parent, for example
        // a customView reused from an earlier showing.
        contentContainer.addView(customView);
    }

    public final void bindClicks() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Params is read again at click time, so the listener currently on the Params
                // object is the one called, and that listener decides whether to dismiss.
                if (getParams(CommonDialogFragment.this) != null && getParams(CommonDialogFragment.this).leftListener != null) {
                    getParams(CommonDialogFragment.this).leftListener.onButtonClick(CommonDialogFragment.this);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParams(CommonDialogFragment.this) != null && getParams(CommonDialogFragment.this).rightListener != null) {
                    getParams(CommonDialogFragment.this).rightListener.onButtonClick(CommonDialogFragment.this);
                }
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits while allowing state loss, so showing after the host has saved its state does
        // not throw, although the dialog may then be missing after a restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public static Params getParams(CommonDialogFragment dialogFragment) {
        return dialogFragment.params;
    }

    public static void attachParams(CommonDialogFragment fragment, Params params) {
        fragment.setParams(params);
    }

    public final void setParams(Params params) {
        this.params = params;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) cancelListener.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        Dialog dialog = getDialog();
        final Window w = dialog.getWindow();
        View v = inflater.inflate(R.layout.customize_dialog_container, w.findViewById(android.R.id.content), false);
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindViews(v);
        bindClicks();
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }

    /**
     * Left empty without calling super, so nothing is written to outState for this fragment or its
     * dialog.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the screen width minus 72dp in pixels. For example, 1080px at 3x density
        // gives 1080 - 216 = 864px, leaving a margin on each side.
        params.width = context.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(context, 72.0F);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    public static class Params {
        public String title;
        public String leftText;
        public String message;
        public String htmlMessage;
        public String rightText;
        public View customView;
        /**
         * These defaults let back presses and outside touches cancel the dialog unless the Builder
         * turns them off.
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public boolean hideBorder = false;
        public int gravity;
        public int layoutRes;
        public ButtonClickListener leftListener;
        public ButtonClickListener rightListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnCancelListener onCancelListener;
    }

    public interface ButtonClickListener {
        void onButtonClick(DialogFragment fragment);
    }

    /**
     * The Builder has setters only for title, texts, listeners and the cancel flags. gravity,
     * htmlMessage, customView, layoutRes, hideBorder and onCancelListener keep their Params
     * defaults unless they are set on params directly.
     */
    public static class Builder {
        public Params params;

        public Builder() {
            params = new Params();
        }

        /**
         * Each build creates a new fragment but shares this Builder's Params object, so later
         * setter calls also change fragments already built.
         */
        public CommonDialogFragment build() {
            CommonDialogFragment fragment = new CommonDialogFragment();
            attachParams(fragment, params);
            return fragment;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            params.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setLeftText(String leftText) {
            params.leftText = leftText;
            return this;
        }

        public Builder setLeftListener(ButtonClickListener leftListener) {
            params.leftListener = leftListener;
            return this;
        }

        public Builder setMessage(String message) {
            params.message = message;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            params.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setRightText(String rightText) {
            params.rightText = rightText;
            return this;
        }

        public Builder setRightListener(ButtonClickListener rightListener) {
            params.rightListener = rightListener;
            return this;
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }
    }
}
