/*
 * Filters clicks so that only those arriving more than FILTER_TIME milliseconds after the last
 * accepted click reach onFilterClick.
 */
package com.galtenor.kxqp.ui.interfaces;

import android.view.View;

public abstract class OnClickFilterListener implements View.OnClickListener{
    private static final int FILTER_TIME = 1000;
    private long mLastClikTime = 0;

    @Override
    public void onClick(View view) {
        if(System.currentTimeMillis() - mLastClikTime > FILTER_TIME){
            mLastClikTime = System.currentTimeMillis();
            onFilterClick(view);
        }
    }

    protected abstract void onFilterClick(View view);
}
