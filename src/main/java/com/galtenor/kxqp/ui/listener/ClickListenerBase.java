package com.galtenor.kxqp.ui.listener;

import android.view.View;

import app.accelerate.ui.ClickGuard;

/** A click listener that ignores the second of two quick taps on a view. */
public abstract class ClickListenerBase implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        if (!ClickGuard.isFastClick(view)) {
            onViewClick(view);
        }
    }

    protected abstract void onViewClick(View view);
}
