package support;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import observer.DialogResultObserver;

/**
 * How a dialog ended: the button pressed (DialogInterface.BUTTON_POSITIVE confirms,
 * BUTTON_NEGATIVE cancels) or a cancel; each is handed to the dialog's observer.
 */
public class DialogResult {

    private final Dialog dialog;
    DialogResultObserver<DialogResult> observer;
    private int which;
    private boolean cancelled;

    public DialogResult(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setButtonResult(View view, int which) {
        this.which = which;
        this.cancelled = which == DialogInterface.BUTTON_NEGATIVE;
        notifyObserver();
    }

    public void setCancelled() {
        this.cancelled = true;
        notifyObserver();
    }

    public boolean isConfirmed() {
        return which == DialogInterface.BUTTON_POSITIVE && !cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void notifyObserver() {
        if (observer != null) {
            observer.onChanged(this);
        }
    }
}
