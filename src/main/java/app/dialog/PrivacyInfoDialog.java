/*
 * Shows a notice dialog in one of two layouts, chosen by an int mode. Mode 100 shows one confirm
 * button; mode 101 shows a title, a two-button row and either an HTML message or a spannable
 * message with tappable links. Callers set the mode, message and listeners on the public fields or
 * setters before showing. onCreateView inflates the layout, makes the window transparent and calls
 * bindViews, which copies those fields into the views once; onStart then sets the final window
 * width. If the dialog is recreated without a positive listener, it dismisses itself.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibelor.na.R;

import app.collections.DisplayUtil;

public class PrivacyInfoDialog extends DialogFragment {

    public Context context;
    public String message;
    public SpannableStringBuilder richMessage;
    /**
     * For any value other than 100 or 101, bindViews only looks up the content view and leaves
     * text and buttons as the layout defines them.
     */
    public int mode = 100;  //弹窗模式：100-单按钮模式，101-带标题和双按钮模式
    public View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;
    public DialogInterface.OnCancelListener cancelListener;

    public TextView contentView;
    public TextView positiveButton;
    public TextView positiveButton2;
    public TextView negativeButton;
    public TextView titleView;
    public LinearLayout buttonLayout;
    public ImageView dividerView;

    public PrivacyInfoDialog() {
        super();
    }

    public PrivacyInfoDialog(int mode) {
        super();
        this.mode = mode;
    }

    /**
     * Reads message, richMessage and the listeners only once, so anything set after onCreateView
     * has run is not shown or attached. Mode 100 ignores richMessage; in mode 101 a non-empty
     * message takes precedence over richMessage.
     */
    public final void bindViews(View view) {
        contentView = view.findViewById(com.qq.e.R.id.content);
        if (mode == 100) {

            if (!TextUtils.isEmpty(message)) {
                // The message is parsed as HTML, so tags such as <b> render as formatting rather
                // than as literal text.
                contentView.setText(Html.fromHtml(message));
            }
            positiveButton = view.findViewById(R.id.positive);
            positiveButton.setVisibility(View.VISIBLE);
            if (null != positiveListener) {
                positiveButton.setOnClickListener(positiveListener);
            }
        } else if (mode == 101) {
            //普通设置
            if (!TextUtils.isEmpty(message)) {
                contentView.setText(Html.fromHtml(message));
            } else if (null != richMessage) {
                // Without LinkMovementMethod, ClickableSpans in the spannable text would display
                // but not react to taps.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setText(richMessage);
            }
            positiveButton = view.findViewById(R.id.positive);
            dividerView = view.findViewById(R.id.iv_line);
            // The cast requires the divider's parent in the layout to be a ConstraintLayout; any
            // other parent throws ClassCastException here.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) dividerView.getLayoutParams();
            // The params object is changed in place without calling setLayoutParams. This takes
            // effect because bindViews runs before the view is first laid out.
            layoutParams.topMargin = DisplayUtil.dp2px(context, 32.0F);
            buttonLayout = view.findViewById(R.id.ll_btn);
            //隐私设置
            titleView = view.findViewById(com.qq.e.R.id.title);
            titleView.setVisibility(View.VISIBLE);
            // In two-button mode the single positive button is hidden, and positive2 receives the
            // positive listener instead.
            positiveButton.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            positiveButton2 = view.findViewById(R.id.positive2);
            if (null != positiveListener) {
                positiveButton2.setOnClickListener(positiveListener);
            }
            negativeButton = view.findViewById(R.id.negative);
            if (null != negativeListener) {
                negativeButton.setOnClickListener(negativeListener);
            }
        }

    }

    /**
     * Only stores the listeners, so this must be called before the dialog's view is created.
     */
    public void setButtonListeners(View.OnClickListener positive, View.OnClickListener negative) {
        positiveListener = positive;
        negativeListener = negative;
    }

    public void setRichMessage(SpannableStringBuilder richMessage) {
        this.richMessage = richMessage;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The caller's listener runs only for a cancel, such as the back key; a plain dismiss()
        // does not reach it.
        super.onCancel(dialog);
        if (null != cancelListener) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached in a field because bindViews and onStart read context rather than calling
        // getContext().
        context = getContext();
        // The system recreates the dialog without its texts and listeners, so that one closes at
        // once.
        if (positiveListener == null) {
            // Dismissing does not end this method: the view is still inflated and bound, and the
            // null checks in bindViews skip the missing listeners.
            dismissAllowingStateLoss();
        }
        Window window = getDialog().getWindow();
        // With attachToRoot false, the content frame only supplies layout params; the view is
        // returned for the fragment to attach.
        View view = inflater.inflate(R.layout.dialog_privacy_info_dialog,
                window.findViewById(android.R.id.content), false);
        // A transparent window background lets the layout's own background show without the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        bindViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Replaces the MATCH_PARENT width set in onCreateView, leaving 36dp on each side. Example:
        // a screen 1080 px wide at density 3 gives 1080 - 216 = 864 px.
        layoutParams.width =
                context.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dp2px(context, 72.0F);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Unlike the default DialogFragment.show, committing with state loss allowed does not
        // throw after onSaveInstanceState. The dialog may then be missing after the activity is
        // restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
