/*
 * Shows a dialog with a "no more prompt" checkbox and two buttons, forwarding each button press to
 * a ZmDialogInterface listener. The dialog never dismisses itself, so the listener decides what
 * happens next.
 */
package com.galtenor.kxqp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibelor.na.R;

public class AntiDroppingDialog extends Dialog implements View.OnClickListener {

    private CheckBox cb_ignore;
    private TextView tv_update;
    private TextView tv_ignore;
    View mRootContentView;
    private boolean backDismiss = true;
    View contentView;
    private ZmDialogInterface zmDialogInterface;

    /**
     * init runs in the constructor, before onCreate, because requestWindowFeature has to be called
     * before any content is set.
     */
    public AntiDroppingDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public AntiDroppingDialog(@NonNull Context context) {
        this(context, R.style.update_no_title_2);
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootContentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        setOnKeyListener(new DelegateOnKeyBackListener());
    }

    /**
     * Returns the inverse of backDismiss for every key. backDismiss starts true and nothing here
     * changes it, so keys fall through to default handling and back closes the dialog.
     */
    class DelegateOnKeyBackListener implements OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

            return !backDismiss;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The views exist only after onCreate, which Dialog runs the first time the dialog is
        // shown.
        contentView = View.inflate(getContext(), R.layout.anti_dropping_dialog, null);
        setContentView(contentView, layoutParams);
        cb_ignore = contentView.findViewById(R.id.cb_ignore);
        tv_update = contentView.findViewById(R.id.go_setting_tv);
        tv_ignore = contentView.findViewById(R.id.cancel_tv);
        tv_update.setOnClickListener(this);
        tv_ignore.setOnClickListener(this);
    }

    /**
     * Valid only after the dialog has been shown, since cb_ignore is assigned in onCreate and is
     * null before that.
     */
    public boolean isNoMorePrompt(){
        return cb_ignore.isChecked();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.go_setting_tv) {
            goSetting();
        } else if (view.getId() == R.id.cancel_tv) {
            justCancel();
        }
    }

    private void goSetting() {
        // Without a listener the buttons do nothing, and the dialog stays open.
        if (zmDialogInterface != null) {
            zmDialogInterface.onGoSetting(this);
        }
    }

    private void justCancel() {
        if(zmDialogInterface != null){
            zmDialogInterface.onCancel(this);
        }
    }

    public void setZmDialogInterface(ZmDialogInterface zmDialogInterface) {
        this.zmDialogInterface = zmDialogInterface;
    }

    public interface ZmDialogInterface {
        void onGoSetting(AntiDroppingDialog thisDialog);
        void onCancel(AntiDroppingDialog thisDialog);
        void onDismiss(AntiDroppingDialog thisDialog);
    }

}
