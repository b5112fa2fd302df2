package com.galtenor.kxqp.ui.adapter;

import common.EmptyResult;
import app.dialog.ConfirmDialog;
import app.function.UnaryFunction;

/**
 * Confirm action of the charge dialog. It opens the same built-in web page that is opened directly
 * when no confirmation is needed.
 */
public class ChargeDialogCallback implements UnaryFunction<ConfirmDialog, EmptyResult> {

    public final ItemClickListener itemClickListener;

    public ChargeDialogCallback(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public EmptyResult invoke(ConfirmDialog confirmDialog) {
        ItemClickListener listener = this.itemClickListener;
        AccelerateAdapter.openWebPage(listener.adapter, listener.word);
        return EmptyResult.INSTANCE;
    }

}
