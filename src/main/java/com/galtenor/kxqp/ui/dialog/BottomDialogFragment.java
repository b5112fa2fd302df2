/*
 * Base for dialog fragments anchored at the bottom of the screen, with the same lifecycle as
 * BaseDialogFragment. onAttach keeps the activity, onCreate sets the DialogFragmentStyle theme,
 * onCreateView builds a transparent full-width root, onActivityCreated passes it to setContent,
 * and onStart positions the window. Unlike the full-screen base, the window wraps its content's
 * height and sits at the bottom with a light 0.2 dim, and the root has no backdrop colour. A
 * Callback, if set, can block the back key.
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

public abstract class BottomDialogFragment extends DialogFragment {
    private static final String TAG = "BaseDialogFragment";

    protected FrameLayout rootView;
    protected Context mContext;
    /**
     * Package-private so subclasses in this package can assign it; when it is null, back-key
     * behaviour is left untouched.
     */
    Callback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        //注意setStyle()这个方法必须其它方法之前
        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentStyle);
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
            params.dimAmount = 0.2f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The height follows the content, so the sheet is only as tall as the subclass layout.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            //设置显示位置
            params.gravity =  Gravity.BOTTOM;
            window.setAttributes(params);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Swallows both the down and up events of back when forbidBack returns true.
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
        // Kept for onCreateView, which builds the root view from it.
        mContext = getActivity();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, "onActivityCreated");
        // Subclass content is added only now, after the root view exists.
        setContent(rootView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        final Window window = getDialog().getWindow();
        //自动以控制style 必须重写onCreateView,内容也不放在这边写，写在 onActivityCreated
        rootView = new FrameLayout(mContext);
        if (window != null) {
            // Together with the gravity set in onStart, this keeps the window on the bottom edge.
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (rootView != null) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            dismiss();
        }
        return rootView;


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view == null) {
            Log.e(TAG, "view==null");
            dismiss();
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Reapplies full width and content height, matching the window's wrap-content size.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(params);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public abstract void setContent(FrameLayout pRootView);

    /**
     * Offers the same default texts and back-key hook as BaseDialogFragment.Callback, but it is a
     * separate type, so a callback built for one base can't be set on the other.
     */
    public static abstract class Callback {
        Context context;
        public Callback(Context context) {
            this.context = context;
        }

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
