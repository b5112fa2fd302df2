/*
 * Detects Home, recent-apps and full-screen-gesture Home presses from the system's
 * close-system-dialogs broadcast, and combines them with an onStop signal into static flags.
 * registerReceive keeps a single receiver and registers it with the given context. Each accepted
 * press sets mHomePressed and homeForBanner and runs the optional Runnable. checkHomeAd becomes
 * true once both a press and onStop() have happened, in either order, and stays true until
 * resetHomeAd clears it. Separately, a static initializer hooks activity lifecycle callbacks so
 * that isUIForeground can report whether any activity is live.
 */
package com.galtenor.kxqp.avds.recevier;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.galtenor.kxqp.info.DataInfo;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

public class HomeKeyEventReceiver extends BroadcastReceiver {

    private static final String TAG = "HomeKeyEventReceiver";
    private long lastReceiveTime;

    // android 中系统Home键的事件名称
    public static final String SYSTEM_HOME_KEY2 = "fs_gesture"; // 全面屏手势的Home键
    /**
     * Keyed by activity class name, so instances of one class share a single entry.
     */
    private static final List<String> allResumeActivityList = new ArrayList<>();
    public static final List<String> resumeActivityList = new ArrayList<>();

    static {
        // Runs once, when the class is loaded. If no Application is available then, no callbacks
        // are registered, the list stays empty and isUIForeground returns false.
        Application application = DataInfo.getApplicationContext();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    String className = activity.getComponentName().getClassName();
                    // Removing first, then appending, moves an existing entry to the end instead
                    // of duplicating it. A created activity counts as foreground even before it
                    // resumes.
                    if (allResumeActivityList.contains(className)) {
                        allResumeActivityList.remove(className);
                    }
                    allResumeActivityList.add(className);
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    String className = activity.getComponentName().getClassName();
                    Logger.d(TAG, "onActivityResumed: " + activity);
                    if (!allResumeActivityList.contains(className)) {
                        allResumeActivityList.add(className);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    String className = activity.getComponentName().getClassName();
                    // Pausing any instance of a class removes that class's single entry.
                    if (allResumeActivityList.contains(className)) {
                        allResumeActivityList.remove(className);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    private String SYSTEM_REASON = "reason";
    private String SYSTEM_HOME_KEY = "homekey";        // 短按Home键
    private String SYSTEM_HOME_KEY_LONG = "recentapps";    // 长按Home键或者activity切换键

    public static final String ACTION_HOME_KEY_PRESSED = ".homekey.pressed";
    public static boolean checkHomeAd;
    public static boolean splashHomeAd;
    public static boolean homeForBanner;
    private static boolean onStop;
    private static boolean mHomePressed;
    private Runnable mRunnable;
    private static HomeKeyEventReceiver mHomeKeyEventReceiver;

    public static void init(String processName) {
        StringBuilder b = new StringBuilder();
        b.append("init: mProcessName=");
        b.append(processName);
    }

    /**
     * The time is updated only when an event is accepted, so the 500 ms window runs from the last
     * accepted event. For example, events at 1000, 1300 and 1600 ms: 1300 is dropped (gap 300),
     * and 1600 is accepted (gap 600 from 1000).
     */
    private boolean isFastDoubleReceive() {
        long now = System.currentTimeMillis();
        long gap = now - lastReceiveTime;
        if (gap < 500L) {
            return true;
        }
        lastReceiveTime = now;
        return false;
    }

    public static boolean isUIForeground() {
        return !allResumeActivityList.isEmpty();
    }

    /**
     * Covers the case where the Home press arrived first. If onStop comes first, onReceive sets
     * checkHomeAd instead.
     */
    public static void onStop() {
        Logger.d(TAG, "onStop: " + onStop + ", mHomePressed = " + mHomePressed + ", checkHomeAd = " + checkHomeAd);
        onStop = true;
        if (mHomePressed) {
            checkHomeAd = true;
        }
    }

    public static void registerReceive(Context context) {
        registerReceive(context, null);
    }

    /**
     * Reuses one receiver for all calls. A null runnable keeps the one set earlier rather than
     * clearing it. Registration failures are printed and not rethrown.
     */
    public static void registerReceive(Context context, Runnable runnable) {
        StringBuilder b = new StringBuilder();
        b.append("registerReceive: ");
        b.append(context);
        b.append(", ");
        b.append(mHomeKeyEventReceiver);
        if (context != null) {
            try {
                if (mHomeKeyEventReceiver == null) {
                    mHomeKeyEventReceiver = new HomeKeyEventReceiver();
                }
                if (runnable != null) {
                    mHomeKeyEventReceiver.setRunnable(runnable);
                }
                IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.registerReceiver(mHomeKeyEventReceiver, homeFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setRunnable(Runnable runnable) {
        mRunnable = runnable;
    }

    /**
     * Clears only the three flags that drive checkHomeAd. homeForBanner and splashHomeAd keep
     * their values.
     */
    public static void resetHomeAd() {
        Logger.d(TAG, "resetHomeAd: ");
        checkHomeAd = false;
        mHomePressed = false;
        onStop = false;
    }

    public static void unRegisterReceive(Context context) {
        StringBuilder b = new StringBuilder();
        b.append("unRegisterReceive: ");
        b.append(context);
        b.append(", ");
        b.append(mHomeKeyEventReceiver);
        // Does nothing if registerReceive never created the receiver. The instance is kept
        // afterwards, so a later registerReceive reuses it.
        if (context != null && mHomeKeyEventReceiver != null) {
            try {
                context.unregisterReceiver(mHomeKeyEventReceiver);
                // Inside the same try block, so if unregistering throws, the runnable is not
                // cleared.
                mHomeKeyEventReceiver.setRunnable(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Guards against a null or empty action and a null context before anything reads the
        // intent.
        if (TextUtils.isEmpty(action) || context == null) {
            return;
        }
        Logger.d(TAG, "onReceive: " + action);
        if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYSTEM_REASON);
            Logger.d(TAG, "onReceive: reason=" + reason);
            // Long-press or recent-apps events skip the 500 ms filter. Only "homekey" and
            // "fs_gesture" are filtered.
            boolean isLongHomeKey = TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG);
            if (TextUtils.equals(reason, SYSTEM_HOME_KEY) || isLongHomeKey ||
                    TextUtils.equals(reason, SYSTEM_HOME_KEY2)) {
                // short presses arriving within 500 ms of each other count once
                if (!isLongHomeKey && isFastDoubleReceive()) {
                    return;
                }
                Logger.d(TAG, "onReceive: reason=" + reason + ", onStop=" + onStop);
                // Covers the case where onStop() ran before this press. Either order ends with
                // checkHomeAd true.
                if (onStop) {
                    checkHomeAd = true;
                }
                mHomePressed = true;
                homeForBanner = true;
                // Called on the thread that delivers the broadcast. For a registerReceiver call
                // without a handler, that is the main thread.
                if (mRunnable != null) {
                    mRunnable.run();
                }
            }
        }
    }
}
