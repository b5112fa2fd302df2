package com.galtenor.kxqp.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.ui.activity.GameLaunchActivity;

import app.download5.GameInfoCache;

/**
 * Opens a game through the launch screen (GameLaunchActivity), which accelerates it on a node and
 * then starts it; a game the server does not accelerate (canSpeed other than 1) goes through the
 * VPN core without a node.
 */
public class OpenApp {
    private static final String TAG = "OpenApp";

    public String packageName;

    public OpenApp(String packageName) {
        this.packageName = packageName;
    }

    /** Starts the launch screen for the game, with the game's package and whether it is accelerated. */
    public static void startLaunchScreen(OpenApp openApp, Context context) {
        Intent intent = new Intent(context, GameLaunchActivity.class)
                .putExtra("PROXY_APPS", openApp.packageName)
                .putExtra("CAN_SPEED", GameInfoCache.Companion.getInfo(context, openApp.packageName).canSpeed);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the game now. */
    public void launch(Context context) {
        new LaunchRunnable(this, context).run();
    }

    /** Opens the game from the main thread. */
    public final void launchOnMainThread(Context context) {
        new Handler(Looper.getMainLooper()).post(new LaunchRunnable(this, context));
    }

    /** Opens the game after duration ms. */
    public final void launchDelayed(Context context, int duration) {
        new Handler(Looper.getMainLooper()).postDelayed(new LaunchRunnable(this, context), duration);
    }
}
