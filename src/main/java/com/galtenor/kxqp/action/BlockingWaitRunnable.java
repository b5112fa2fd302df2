/*
 * Returns at once unless DetectUtils.isPatchedEnvironment is true for the context.
 */
package com.galtenor.kxqp.action;

import android.content.Context;

import com.galtenor.kxqp.helper.DetectUtils;

public class BlockingWaitRunnable implements Runnable {

    public final OpenApp app;
    public final Context context;

    public BlockingWaitRunnable(OpenApp app, Context context) {
        this.app = app;
        this.context = context;
    }

    @Override
    public void run() {
        if (!DetectUtils.isPatchedEnvironment(context)) {
            return;
        }
        // Block this thread forever once the check matches
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }
}
