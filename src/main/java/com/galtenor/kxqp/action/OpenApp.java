package com.galtenor.kxqp.action;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Opens a game: its launcher screen, in a task of its own.
 */
public class OpenApp {
    private static final String TAG = "OpenApp";

    public String packageName;

    public OpenApp(String packageName) {
        this.packageName = packageName;
    }

    /** Starts the game's launcher screen; a game with none is left as it is. */
    public static void a(OpenApp body, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(body.packageName);
        if (intent == null) {
            Log.e(TAG, "no launcher screen: " + body.packageName);
            return;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the game now. */
    public void b(Context context) {
        new LaunchRunnable(this, context).run();
    }

    /** Opens the game from the main thread. */
    public final void c(Context context) {
        new Handler(Looper.getMainLooper()).post(new LaunchRunnable(this, context));
    }

    /** Opens the game after duration ms. */
    public final void d(Context context, int duration) {
        new Handler(Looper.getMainLooper()).postDelayed(new LaunchRunnable(this, context), duration);
    }
}
