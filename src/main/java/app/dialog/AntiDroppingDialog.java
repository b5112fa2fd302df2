/*
 * Shows a fixed-layout prompt with an ignore checkbox and two text buttons, and passes go-setting
 * and cancel taps to an AntiDroppingListener along with the dialog itself. The constructor
 * prepares the window (no title, key listener) before any content exists. onCreate later inflates
 * the layout and binds the views. So isIgnoreChecked and the view fields stay null until the
 * dialog has been created, which usually happens on its first show.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.na.R;

public class AntiDroppingDialog extends Dialog implements View.OnClickListener {
    public AntiDroppingListener listener;
    public View dialogView;
    public CheckBox ignoreCheckBox;
    public TextView goSettingView;
    public TextView cancelView;
    public View contentView;
    /**
     * BackKeyListener returns the negation of this for every key, so while it stays true key
     * events fall through to the dialog's normal handling, and setting it false consumes them all.
     */
    public boolean backKeyBlocked = true;

    public AntiDroppingDialog(Context context) {
        this(context, R.style.update_no_title_2);
    }

    public AntiDroppingDialog(Context context, int theme) {
        super(context, theme);
        // The no-title feature is requested here because it must be requested before onCreate sets
        // the content view.
        setupWindow();
    }

    public final void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        setOnKeyListener(new BackKeyListener());
    }

    /**
     * Reads the checkbox bound in onCreate, so calling this before the dialog is created throws a
     * NullPointerException.
     */
    public boolean isIgnoreChecked() {
        return ignoreCheckBox.isChecked();
    }

    public void setListener(AntiDroppingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go_setting_tv) {
            onGoSettingClicked();
        } else if (v.getId() == R.id.cancel_tv) {
            onCancelClicked();
        }
    }

    public final void onGoSettingClicked() {
        if (listener != null) {
            listener.onGoSetting(this);
        }
    }

    public final void onCancelClicked() {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogView = View.inflate(getContext(), R.layout.anti_dropping_dialog, null);
        setContentView(dialogView, params);
        ignoreCheckBox = dialogView.findViewById(R.id.cb_ignore);
        goSettingView = dialogView.findViewById(R.id.go_setting_tv);
        cancelView = dialogView.findViewById(R.id.cancel_tv);
        goSettingView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public interface AntiDroppingListener {
        void onGoSetting(AntiDroppingDialog dialog);
        void onCancel(AntiDroppingDialog dialog);
    }

    public class BackKeyListener implements OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return !backKeyBlocked;
        }
    }
}
