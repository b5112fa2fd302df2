/*
 * Wraps a click callback with a fixed position, so one callback can serve many views and still
 * learn which one was clicked.
 */
package com.galtenor.user.account.listener;

import android.view.View;

public final class IndexedClickListener implements View.OnClickListener {

    public interface ClickCallback {
        void onItemClick(int position, View view);
    }

    final ClickCallback callback;
    /**
     * Set once at construction and never changed, so it stays tied to the view this listener was
     * attached to.
     */
    final int index;

    public IndexedClickListener(ClickCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        callback.onItemClick(index, v);
    }
}
