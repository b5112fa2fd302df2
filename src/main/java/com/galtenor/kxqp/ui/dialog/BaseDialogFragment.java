/*
 * Base for full-screen dialog fragments. It builds a FrameLayout root that covers the screen with
 * a translucent black backdrop and hands it to the subclass's setContent once the activity exists.
 * The lifecycle order matters: onAttach stores the activity as mContext, onCreate sets the style,
 * and onCreateView creates the root from mContext. onActivityCreated then fills the root, and
 * onStart sizes the window and installs a back-key filter that asks the Callback whether to
 * swallow the key.
 */
package com.galtenor.kxqp.ui.dialog;

import android.app.Activity;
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

import com.mibelor.na.R;
import com.galtenor.kxqp.util.resource.ResourceUtil;

public abstract class BaseDialogFragment extends DialogFragment {
    private static final String TAG = "BaseDialogFragment";

    protected FrameLayout rootView;
    protected Context mContext;
    /**
     * Package-private so subclasses in this package can assign it directly; when it is null, back
     * always closes the dialog.
     */
    Callback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        //注意setStyle()这个方法必须其它方法之前
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window=null;
        if(getDialog()!=null){
            window= getDialog().getWindow();
        }
        if(window!=null){
            WindowManager.LayoutParams params = window.getAttributes();
            //设置背景不透明度
            params.dimAmount = 0.0f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            // The listener sees both key down and key up of back; returning true for each swallows
            // the press entirely.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK && callback!=null && callback.forbidBack()){
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach");
        // Set here because onCreateView builds the root view from it.
        mContext = getActivity();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, "onActivityCreated");
        // Subclass content is added only now, after onCreateView has created rootView.
        setContent(rootView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        final Window window = getDialog().getWindow();
        //自动以控制style 必须重写onCreateView,内容也不放在这边写，写在 onActivityCreated
        rootView = new FrameLayout(mContext);
        if (window != null) {
            window.setGravity(Gravity.FILL);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (rootView != null) {
            // 0x99000000 is ARGB black at alpha 0x99 (153 of 255, about 60% opaque), which forms
            // the backdrop behind the content.
            rootView.setBackgroundColor(0x99000000);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            dismiss();
        }
        return rootView;


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stops before rootView's layout params are touched when no view was produced.
        if (view == null) {
            Log.e(TAG, "view==null");
            dismiss();
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Reapplies full width and height to the root's existing layout params.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 默认取全屏高度
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(params);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 设置内容。
     * 见 {@link BaseDialogFragment#onActivityCreated(Bundle)}
     */
    public abstract void setContent(FrameLayout pRootView);

    public static abstract class Callback {
        Context context;
        public Callback(Context context) {
            this.context = context;
        }

        /**
         * Default texts for a confirmation prompt, looked up by resource name; subclasses may
         * override them.
         */
        public String getTitle(){
            return ResourceUtil.getString(context,"title_prop");
        }

        public String getContent(){
            return ResourceUtil.getString(context,"using_no_wifi");
        }

        public String getSure(){
            return ResourceUtil.getString(context,"continue_download");
        }

        public String getCancle(){
            return ResourceUtil.getString(context,"wi_fi_recover_download");
        }

        public abstract void sure();
        public abstract void cancle();

        /**
         * 禁止back键关闭，默认可以关闭
         */
        public boolean forbidBack(){
            return false;
        }
    }

}
