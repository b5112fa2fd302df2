/*
 * Wraps one OpenApp.startLaunchScreen call as a Runnable, so OpenApp can run it directly or post
 * it to the main-thread Handler.
 */
package com.galtenor.kxqp.action;

import android.content.Context;

public class LaunchRunnable implements Runnable {
    public final OpenApp app;
    public final Context context;

    public LaunchRunnable(OpenApp app, Context context) {
        this.app = app;
        this.context = context;
    }

    @Override
    public void run() {
        // Runs OpenApp.startLaunchScreen on whatever thread executes this runnable.
        OpenApp.startLaunchScreen(app, context);
    }
}
