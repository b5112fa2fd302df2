package support;

/** Builds the dialog that a DialogViewModel shows over the activity. */
public interface DialogCreator {
    BaseDialog createDialog(SupportBaseActivity activity);
}
