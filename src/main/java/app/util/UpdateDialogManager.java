/*
 * Shows a full-screen, non-cancelable update dialog for an UpdateInfo on a shared singleton, with
 * one dialog current at a time. Each show() dismisses the previous dialog, fills in the version,
 * package size and change text, and wires the buttons. The confirm button calls the update
 * listener, and dismissal calls the dismiss callback captured at show time. A force value of 1
 * makes the dialog impossible to close from its own buttons.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.na.R;
import com.galtenor.kxqp.ui.data.model.UpdateInfo;

/**
 * 功能描述：版本更新弹窗管理类
 */
public class UpdateDialogManager {
    public static final String TAG = "j1";
    /**
     * Called with the UpdateInfo when the confirm button is pressed. It is cleared when the
     * current dialog is dismissed.
     */
    public UpdateClickListener updateListener;
    public DismissCallback dismissListener;
    /**
     * Holds the dialog currently owned by the manager. It is replaced on every show() and set to
     * null if showing fails.
     */
    public Dialog dialog;
    public static UpdateDialogManager instance;

    public static UpdateDialogManager getInstance() {
        if (instance == null) {
            instance = new UpdateDialogManager();
        }
        return instance;
    }

    //设置消失时的监听
    public void setDismissListener(DismissCallback listener) {
        dismissListener = listener;
    }

    //设置点击升级时的监听
    public void setUpdateListener(UpdateClickListener listener) {
        updateListener = listener;
    }

    /**
     * Any existing dialog is dismissed before a new one is built, so repeated calls never stack
     * dialogs.
     */
    public void show(Context context, final UpdateInfo updateInfo) {
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new Dialog(context, R.style.pop_custom_dialog_theme);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(R.style.dialogScaleWindowAnim);

            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        TextView codeTv = contentView.findViewById(R.id.version_code_tv);
        // The version label prefers vername and falls back to the numeric vercode. For example, an
        // empty vername with vercode 42 shows "42".
        String vercode = updateInfo.vername;
        if(TextUtils.isEmpty(vercode)) {
            vercode = String.valueOf(updateInfo.vercode);
        }
        codeTv.setText(String.format(context.getResources().getString(R.string.version_code_text), vercode));
        TextView sizeTv = contentView.findViewById(R.id.package_size_tv);
        // A size of 0 hides the size line; otherwise Formatter turns the byte count into a
        // readable size with units.
        if (updateInfo.size == 0) {
            sizeTv.setVisibility(View.GONE);
        } else {
            sizeTv.setVisibility(View.VISIBLE);
            sizeTv.setText(String.format(context.getResources().getString(R.string.package_size_text), Formatter.formatFileSize(context, updateInfo.size)));
        }

        TextView contentTv = contentView.findViewById(com.qq.e.R.id.content);
        if (TextUtils.isEmpty(updateInfo.upd_content)) {
            // The default text is written back into the passed UpdateInfo, so the caller's object
            // is changed.
            updateInfo.upd_content = context.getString(R.string.find_newest);
        }
        contentTv.setText(updateInfo.upd_content);

        //确定
        TextView positiveBtn = contentView.findViewById(R.id.positive_btn);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateListener != null) {
                    updateListener.onUpdate(updateInfo);
                }
                // With force == 1, the dialog stays open after confirming, because the listener is
                // expected to handle the update.
                if(updateInfo.force != 1) {
                    dialog.dismiss();
                }
            }
        });

        //关闭/取消
        TextView negativeBtn = contentView.findViewById(R.id.negative_btn);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (updateInfo.force == 1) {
            // INVISIBLE rather than GONE keeps the button's layout space. Together with
            // setCancelable(false), a forced update leaves the user no way to close the dialog.
            negativeBtn.setVisibility(View.INVISIBLE);
        } else {
            negativeBtn.setVisibility(View.VISIBLE);
        }

        // The callback is captured now, so a later setDismissListener only affects dialogs shown
        // after that call.
        final DismissCallback onDismiss = dismissListener;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismiss != null) {
                    onDismiss.onDismiss();
                }
                // Dismissal of the current dialog clears the update listener, so it must be set again
                // before each show; the dismiss listener is kept.
                if (updateListener != null && dialog == UpdateDialogManager.this.dialog) {
                    updateListener = null;
                }
            }
        });
        showDialog2();
    }

    /**
     * The isShowing guard avoids showing the dialog twice. If show() throws, the error is logged
     * and the reference is cleared.
     */
    public final void showDialog2(){
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog()", e);
            dialog = null;
        }
    }

    //回调消失的时机
    public interface DismissCallback {
        void onDismiss();
    }

    //升级点击
    public interface UpdateClickListener {
        void onUpdate(UpdateInfo updateInfo);
    }

}
