package com.galtenor.kxqp.swipe;

import android.content.Context;

/**
 * Ties state (such as a dialog) to the context that shows it, so that LifeCycleUtil can drop it
 * when that activity goes.
 */
public class ContextCycleManager {
    public Context mContext;

    public ContextCycleManager(Context context) {
        mContext = context;
    }

    public void reset() {
    }

    public void destroy() {
        mContext = null;
    }
}
