/*
 * Tracks the activities of the main process and forwards their lifecycle events to listeners
 * registered per activity class. registerActivityLifeCycle installs one set of application
 * callbacks, and only when the given process name equals the package name. Those callbacks add
 * each created activity to a shared static list. On destroy they remove the activity and any
 * dialog cycle managers bound to it. On each event they look up a listener by the activity's fully
 * qualified class name. A listener stored with setOnCycleListener is dropped after its activity's
 * destroy event, so each new instance of that class needs a fresh registration.
 */
package com.galtenor.kxqp.swipe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import log.Logger;

public class LifeCycleUtil {

    private static final String TAG = "LifeCycleUtil";
    /** 本次进程所创建的Activity链表 */
    private static List<Activity> mActivities = new LinkedList<>();
    /**
     * Cycle managers tied to activities; removeDialogCycle matches each one's mContext by
     * reference against a destroyed activity.
     */
    private static List<ContextCycleManager> sCycleManagers = new LinkedList<>();
    /** 缓存注册的Activity名称 */
    public static final HashMap<String, ActivityCycleListener> registerActivityMap = new HashMap<>();

    /**
     * The list is recreated lazily because removeActivity sets it to null once the last activity
     * is gone; the contains check keeps each instance in it at most once.
     */
    public static void addActivity(Activity activity) {
        if (mActivities == null) {
            mActivities = new LinkedList<>();
        }
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    /**
     * Returns the live shared list, not a copy; it is null between the last removal and the next
     * add, so callers must check for null.
     */
    public static List<Activity> getCycleActivities() {
        return mActivities;
    }

    /**
     * Example: create A then destroy A leaves the list null; creating B afterwards builds a new
     * list holding only B.
     */
    public static void removeActivity(Activity activity) {
        if (mActivities == null) {
            return;
        }
        mActivities.remove(activity);
        if (mActivities.size() == 0) {
            mActivities = null;
        }
    }

    /**
     * Every manager whose context is this exact activity is reset, then destroyed, then removed
     * through the iterator, which allows removal during iteration; managers for other activities
     * stay.
     */
    public static void removeDialogCycle(Activity activity) {
        if (sCycleManagers != null && !sCycleManagers.isEmpty()) {
            Iterator<ContextCycleManager> iterator = sCycleManagers.iterator();
            while (iterator.hasNext()) {
                ContextCycleManager manager = iterator.next();
                if (manager.mContext == activity) {
                    manager.reset();
                    manager.destroy();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 判断当前application是否在主进程中，规则：当前进程名和包名相同
     */
    private static boolean isMainProcess(Context context, String processName) {
        boolean result = false;
        // A null process name gives false, so no callbacks are registered in that case.
        if (processName != null  && processName.equals(context.getPackageName())) {
            result = true;
        }
        return result;
    }

    /**
     * Each call made in the main process registers another callback set, so listeners would be
     * called once per call; activities created before the first call are never tracked.
     */
    public static void registerActivityLifeCycle(Application application, String processName) {
        if (isMainProcess(application, processName)) {
            new ConcurrentHashMap<>();
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // The activity is added before the listener runs, so the listener already
                    // finds it in getCycleActivities.
                    addActivity(activity);
                    String name = activity.getComponentName().getClassName();
                    Logger.d(TAG, "onActivityCreated: " + name);
                    ActivityCycleListener listener = registerActivityMap.get(name);
                    // Only classes registered through setOnCycleListener get a callback; all other
                    // activities are just tracked.
                    if (registerActivityMap.containsKey(name) && listener != null) {
                        listener.onActivityCreated(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    ActivityCycleListener listener = registerActivityMap.get(name);
                    if (registerActivityMap.containsKey(name) && listener != null) {
                        listener.onActivityStarted(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    Logger.d(TAG, "onActivityResumed: " + name + ", " + registerActivityMap);
                    ActivityCycleListener listener = registerActivityMap.get(name);
                    if (registerActivityMap.containsKey(name) && listener != null) {
                        listener.onActivityResumed(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    Logger.d(TAG, "onActivityPaused: " + name + ", " + registerActivityMap);
                    ActivityCycleListener listener = registerActivityMap.get(name);
                    if (registerActivityMap.containsKey(name) && listener != null) {
                        listener.onActivityPaused(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    ActivityCycleListener listener = registerActivityMap.get(name);
                    if (registerActivityMap.containsKey(name) && listener != null) {
                        listener.onActivityStopped(activity);
                    }
                }

                // Saving state is not forwarded because the listener interface has no matching
                // method.
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Tracking and dialog managers are cleared before the listener runs, so during
                    // onActivityDestroyed the activity is no longer in the tracked list.
                    removeActivity(activity);
                    removeDialogCycle(activity);
                    String name = activity.getComponentName().getClassName();
                    Logger.d(TAG, "onActivityDestroyed: " + name + ", " + registerActivityMap);
                    ActivityCycleListener listener = registerActivityMap.get(name);
                    if (registerActivityMap.containsKey(name) && listener != null) {
                        listener.onActivityDestroyed(activity);
                        // One-shot: the entry goes after the first destroy of any instance of this
                        // class, so a later instance gets no callbacks until setOnCycleListener is
                        // called again.
                        registerActivityMap.remove(name);
                    }
                }
            });
        }

    }


    /**
     * A later call for the same class name replaces the earlier listener; registering after the
     * activity was created misses onActivityCreated but still receives later events.
     */
    public static void setOnCycleListener(String activity, ActivityCycleListener listener) {
        new StringBuilder().append("setOnCycleListener: activity=").append(activity);
        registerActivityMap.put(activity, listener);
    }

    /**
     * Per-class callbacks mirroring the application callbacks except state saving, each called
     * with the activity that raised the event.
     */
    public interface ActivityCycleListener {

        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }
}
