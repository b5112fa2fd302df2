package support;

import androidx.lifecycle.ViewModel;

/**
 * Shows a dialog over its activity: requestDialog takes the creator, create() builds the dialog
 * and shows it; the dialog's observeResult then hears which button was pressed.
 */
public class DialogViewModel extends ViewModel {

    private SupportBaseActivity activity;
    private DialogCreator creator;

    public void attach(SupportBaseActivity activity) {
        this.activity = activity;
    }

    public DialogViewModel requestDialog(DialogCreator creator) {
        this.creator = creator;
        return this;
    }

    public BaseDialog create() {
        BaseDialog dialog = creator.createDialog(activity);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCleared() {
        activity = null;
        creator = null;
    }
}
