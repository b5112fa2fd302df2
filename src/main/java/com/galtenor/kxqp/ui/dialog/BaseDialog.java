package com.galtenor.kxqp.ui.dialog;

import android.content.Context;
import android.widget.FrameLayout;

import com.android.app.util.resource.ResourceUtil;

/**
 * A dialog fragment whose subclass fills its frame in fillLayout, with the texts and the two
 * buttons' actions that a ButtonConfig gives.
 */
public abstract class BaseDialog extends BaseDialogFragment {

    protected Context context;
    protected ButtonConfig info;

    public void setButtonConfig(ButtonConfig config) {
        info = config;
    }

    @Override
    public void setContent(FrameLayout layout) {
        context = mContext;
        fillLayout(layout);
    }

    public abstract void fillLayout(FrameLayout layout);

    /**
     * The dialog's texts and button actions. A caller overrides either onConfirm/onCancel or
     * onPositiveClick/onNegativeClick, and the texts it changes; the texts are by default those
     * of the prompt for downloading over mobile data.
     */
    public abstract static class ButtonConfig {
        public Context context;

        public ButtonConfig(Context context) {
            this.context = context;
        }

        public void onConfirm() {
        }

        public void onCancel() {
        }

        public void onPositiveClick() {
            onConfirm();
        }

        public void onNegativeClick() {
            onCancel();
        }

        public void onConfirmClick() {
            onPositiveClick();
        }

        public void onCancelClick() {
            onNegativeClick();
        }

        public String getPositiveText() {
            return ResourceUtil.getString(context, "continue_download");
        }

        public String getNegativeText() {
            return ResourceUtil.getString(context, "wi_fi_recover_download");
        }

        public String getContentText() {
            return ResourceUtil.getString(context, "using_no_wifi");
        }

        public String getTitle() {
            return ResourceUtil.getString(context, "title_prop");
        }

        public String getConfirmText() {
            return getPositiveText();
        }

        public String getCancelText() {
            return getNegativeText();
        }

        public String getContent() {
            return getContentText();
        }

        /** Whether the dialog reports a failure. */
        public boolean isError() {
            return false;
        }
    }
}
