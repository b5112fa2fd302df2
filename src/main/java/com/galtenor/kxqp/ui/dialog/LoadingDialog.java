package com.galtenor.kxqp.ui.dialog;

import android.content.Context;

/** The spinner dialog of app.dialog, shown with a message. */
public class LoadingDialog extends app.dialog.LoadingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public void showMessage(String message) {
        setMessage(message);
    }

    public void showWithText(String text) {
        setMessage(text);
    }
}
