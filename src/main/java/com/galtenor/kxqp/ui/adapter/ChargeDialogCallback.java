/*
 * Confirm handler for the ConfirmDialog shown before a proxy-charge link: on confirm it opens the
 * wrapped ItemClickListener's word in the adapter's in-app web page and returns Unit.
 */
package com.galtenor.kxqp.ui.adapter;

import app.dialog.ConfirmDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ChargeDialogCallback implements Function1<ConfirmDialog, Unit> {

    public final ItemClickListener itemClickListener;

    public ChargeDialogCallback(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Unit invoke(ConfirmDialog confirmDialog) {
        ItemClickListener listener = this.itemClickListener;
        AccelerateAdapter.openWebPage(listener.adapter, listener.word);
        return Unit.INSTANCE;
    }

}
