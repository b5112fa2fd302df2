/*
 * Shows a privacy notice as a dialog fragment in one of two layouts picked by the style constant.
 * STYLE_ONE shows the message with a single confirm button, and STYLE_TWO adds a title and a
 * confirm/cancel button row. The constructor and setters store the content and click listeners,
 * and onCreateView applies them through initView. Because of that, every setter must run before
 * the fragment's view is created. onStart then sizes the window, and onCancel forwards a cancel to
 * an optional listener.
 */
package com.galtenor.kxqp.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibelor.na.R;
import com.galtenor.feedback.impl.utils.DensityUtil;
import com.galtenor.feedback.impl.utils.TextUtil;

public class PrivacyInfoDialog extends DialogFragment {
    TextView mMessageView;
    TextView mTitle;
    TextView mOkButtonViewStyle1;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    ImageView ivLine;
    LinearLayout llBottomStyle2;
    TextView mOkButtonViewStyle2;
    TextView mCancelButtonViewStyle2;

    public static final int STYLE_ONE = 100;
    public static final int STYLE_TWO = 101;
    /**
     * Selects the layout branch in initView; a value other than the two constants leaves only the
     * message view looked up and nothing else configured.
     */
    private int current = STYLE_ONE;
    public Context mContext;
    SpannableStringBuilder contentBuilder;

    /**
     * The framework recreates fragments through this no-argument constructor, which leaves current
     * at STYLE_ONE and htmlString unset.
     */
    public PrivacyInfoDialog() {
    }
    public PrivacyInfoDialog(int current){
        this.current =current;
    }

    public PrivacyInfoDialog(String str, int current) {
        this.htmlString = str;
        this.current =current;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cached here because onStart reads it for sizing, and onStart runs after onCreateView.
        mContext = getContext();
        Window dialogWindow = getDialog().getWindow();
        // The window's content view is passed only so the root gets proper layout params;
        // attachToRoot is false because the fragment attaches the view itself.
        View view = inflater
                .inflate(
                        R.layout.dialog_privacy_info_dialog,
                        (ViewGroup) dialogWindow.findViewById(android.R.id.content), false);

        // A transparent window background lets only the inflated layout's own background show.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        int mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // Leaves 36dp on each side and overrides the MATCH_PARENT width set in onCreateView; e.g.
        // a 1080px screen at density 3 gives 1080 - 216 = 864px.
        lp.width = mScreenWidth - DensityUtil.dip2px(mContext,72.0f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(lp);
    }

    private String htmlString;

    private void initView(View view) {
        mMessageView = (TextView) view.findViewById(R.id.content);
        if (current == STYLE_ONE) {
            // In STYLE_ONE only HTML text is used; a content builder set through setContentBuilder
            // is ignored.
            if (!TextUtil.isEmpty(htmlString)) {
                mMessageView.setText(Html.fromHtml(htmlString));
            }
            mOkButtonViewStyle1 = (TextView) view.findViewById(R.id.positive);
            mOkButtonViewStyle1.setVisibility(View.VISIBLE);
            if (okListener != null) {
                mOkButtonViewStyle1.setOnClickListener(okListener);
            }
        } else if (current == STYLE_TWO) {
            // HTML takes precedence over the spannable builder when both are set.
            if (!TextUtil.isEmpty(htmlString)) {
                mMessageView.setText(Html.fromHtml(htmlString));
            }else if(contentBuilder != null){
                // Needed so that any ClickableSpan in the builder reacts to taps.
                mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
                mMessageView.setText(contentBuilder);
            }
            mOkButtonViewStyle1 = (TextView) view.findViewById(R.id.positive);
            ivLine = (ImageView) view.findViewById(R.id.iv_line);
            // The cast assumes iv_line sits directly inside a ConstraintLayout; the margin is
            // changed in place before the first layout pass.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivLine.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dip2px(mContext,32);
            llBottomStyle2 = (LinearLayout) view.findViewById(R.id.ll_btn);
            // The title id comes from a different R class than the other views.
            mTitle = (TextView) view.findViewById(com.galtenor.kxqp.ui.R.id.title);
            mTitle.setVisibility(View.VISIBLE);
            mOkButtonViewStyle1.setVisibility(View.GONE);
            llBottomStyle2.setVisibility(View.VISIBLE);
            mOkButtonViewStyle2 = (TextView) view.findViewById(R.id.positive2);
            mCancelButtonViewStyle2 = (TextView) view.findViewById(R.id.negative);
            if (okListener != null) {
                mOkButtonViewStyle2.setOnClickListener(okListener);
            }
            if (cancelListener != null) {
                mCancelButtonViewStyle2.setOnClickListener(cancelListener);
            }
        }
    }

    /**
     * Shares okListener with setButtonClickViewStyle2, so whichever runs last decides the confirm
     * action.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.okListener = listener;
    }
    public void setButtonClickViewStyle2(View.OnClickListener okListener,View.OnClickListener cancelListener) {
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }


    public void setContentBuilder(SpannableStringBuilder contentBuilder) {
        this.contentBuilder = contentBuilder;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Committing with state loss allowed avoids an exception when show is called after the
        // host saved its state.
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private DialogInterface.OnCancelListener mOnCancelListener;

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs when the dialog is cancelled, for example by back press, but not when it is closed
        // through dismiss.
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }
}
