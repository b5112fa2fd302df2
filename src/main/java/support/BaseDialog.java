package support;

import android.app.Dialog;
import android.content.Context;

import observer.DialogResultObserver;

/** A dialog whose buttons and cancel set its DialogResult, which goes to the observer. */
public class BaseDialog extends Dialog {

    private final DialogResult dialogResult = new DialogResult(this);

    public BaseDialog(Context context) {
        super(context);
    }

    public DialogResult getDialogResult() {
        return dialogResult;
    }

    public BaseDialog observeResult(DialogResultObserver<DialogResult> observer) {
        dialogResult.observer = observer;
        return this;
    }
}
