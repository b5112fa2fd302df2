/*
 * Starts the host service with an explicit intent. Each intent's action is the app package name
 * plus a fixed suffix, and it targets the class stored by setHostClassName. The stored name is
 * static; the AirPushService constructor sets it, and every start method here reads it, so the
 * constructor must run before these helpers are used.
 */
package com.android.airpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AirPushUtils {
    private static final String TAG = "AirPushUtils";

    public static final String ACTION_PUSH_RESET_TIME_ALARM = ".action.RESET_TIME_ALARM";
    public static final String ACTION_PUSH_SAVE_DB_OVER_ALARM = ".action.SAVE_DB_OVER_ALARM";
    public static final String ACTION_PUSH_PULL_INFO_ALARM = ".action.PULL_INFO_ALARM";
    private static String hostClassName = "";


    /**
     * Signals the host service that the parsed items were written to the database.
     */
    public static void startDbOver(Context context) {
        Log.d(TAG, "startDbOver");
        Intent sudPackgeOver = new Intent(context.getPackageName() + ACTION_PUSH_SAVE_DB_OVER_ALARM);
        sudPackgeOver.setClassName(context, getHostClassName());
        context.startService(sudPackgeOver);
    }

    public static void setHostClassName(String className) {
        hostClassName = className;
    }

    public static String getHostClassName() {
        return hostClassName;
    }

    public static void startPushInfo(Context context) {
        Log.d(TAG, "startPushInfo");
        Intent sudPackgeOver = new Intent(context.getPackageName() + ACTION_PUSH_PULL_INFO_ALARM);
        sudPackgeOver.setClassName(context, getHostClassName());
        context.startService(sudPackgeOver);
    }

    public static void startResetAlarm(Context context) {
        Log.d(TAG, "startResetAlarm");
        Intent sudPackgeOver = new Intent(context.getPackageName() + ACTION_PUSH_RESET_TIME_ALARM);
        sudPackgeOver.setClassName(context, getHostClassName());
        context.startService(sudPackgeOver);
    }
}
