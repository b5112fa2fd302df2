/*
 * Base for full-screen dialog fragments: subclasses get an empty FrameLayout over a translucent
 * black backdrop to fill, plus an optional ButtonCallback for button taps, back-key interception
 * and display strings. The lifecycle order does the setup: onAttach stores the activity context,
 * onCreateView builds contentLayout with it, onViewCreated forces it to fill the window,
 * onActivityCreated hands it to onCreateContent, and onStart stretches the window and installs the
 * back-key hook. Set the callback before onActivityCreated if subclasses read it while building
 * content, and before onStart for back interception.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.na.R;

public abstract class BaseDialogFragment extends DialogFragment {
    public Context activity;
    public FrameLayout contentLayout;
    public ButtonCallback callback;

    public void setCallback(ButtonCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onCreateContent(contentLayout);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept here because onCreateView, which runs after attach, builds contentLayout from this
        // context.
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        contentLayout = new FrameLayout(activity);
        if (window != null) {
            window.setGravity(Gravity.FILL);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (contentLayout != null) {
            // ARGB 0x99000000 is black at alpha 0x99 (153 of 255, about 60% opaque), which gives
            // the dimmed backdrop that replaces the window dim cleared in onStart.
            contentLayout.setBackgroundColor(0x99000000);
            contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            dismiss();
        }
        return contentLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = null;
        if (dialog != null) {
            window = getDialog().getWindow();
        }
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Window dim is turned off because contentLayout already paints its own translucent
            // backdrop across the whole window.
            params.dimAmount = 0;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only a back key with a callback present is checked. Returning true consumes
                    // the event and keeps the dialog open, while false lets the dialog's default
                    // back handling run.
                    if (keyCode == KeyEvent.KEYCODE_BACK && callback != null) {
                        boolean intercept = callback.interceptBack();
                        if (intercept) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view == null) {
            Log.e("BaseDialogFragment", "view==null");
            dismiss();
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentLayout.setLayoutParams(layoutParams);
    }

    public abstract void onCreateContent(FrameLayout contentView);

    public static abstract class ButtonCallback {
        public Context context;

        public ButtonCallback(Context context) {
            this.context = context;
        }

        public abstract void onCancel();

        public abstract void onConfirm();

        /**
         * The default false keeps the normal back behaviour; subclasses override it to keep the
         * dialog open on back.
         */
        public boolean interceptBack() {
            return false;
        }

        /**
         * The text getters look up strings by resource name through ResourceUtil, using the
         * context given at construction, so subclasses can override them to change the wording a
         * content fragment shows.
         */
        public String getRecoverWifiText() {
            return ResourceUtil.getString(context, "wi_fi_recover_download");
        }

        public String getNoWifiText() {
            return ResourceUtil.getString(context, "using_no_wifi");
        }

        public String getContinueText() {
            return ResourceUtil.getString(context, "continue_download");
        }

        public String getTitleText() {
            return ResourceUtil.getString(context, "title_prop");
        }
    }
}
