package com.zero.support.core.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zero.support.core.AppGlobal;

import java.lang.ref.WeakReference;

/**
 * Follows the application's activities, so the top (last resumed) one can be asked for.
 */
public class ActivityInjector {
    private static WeakReference<Activity> top = new WeakReference<>(null);

    public static void inject() {
        AppGlobal.currentApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                top = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (top.get() == activity) {
                    top = new WeakReference<>(null);
                }
            }
        });
    }

    public static Activity getTopActivity() {
        return top.get();
    }
}
