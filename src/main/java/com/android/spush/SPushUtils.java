/*
 * Starts the host service with explicit intents whose action is the package name plus a fixed
 * suffix. Each starter catches and prints any exception from startService, so a failed start is
 * silent to the caller.
 */
package com.android.spush;

import android.content.Context;
import android.content.Intent;

public class SPushUtils {
	private static final String TAG = "SPushUtils";
	
	public static final String ACTION_PUSH_PULL_INFO_ALARM = ".action.PULL_INFO_ALARM";
    public static final String ACTION_PUSH_PULL_INFO_FORCE = ".action.PULL_INFO_FORCE";
    public static final String ACTION_PUSH_RESET_TIME_ALARM = ".action.RESET_TIME_ALARM";
    public static final String ACTION_PUSH_SAVE_DB_OVER_ALARM = ".action.SAVE_DB_OVER_ALARM";

	/**
	 * Empty until setHostClassName runs, which the SPushService constructor does. Every intent
	 * built here and in the alarm targets this class.
	 */
	private static String hostClassName = "";

	public static void startDbOver(Context context) {
		Intent intent = new Intent(context.getPackageName() + SPushUtils.ACTION_PUSH_SAVE_DB_OVER_ALARM);
		intent.setClassName(context, hostClassName);
		try {
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public static void startPushInfo(Context context) {
        Intent intent = new Intent(context.getPackageName() + SPushUtils.ACTION_PUSH_PULL_INFO_ALARM);
        intent.setClassName(context, hostClassName);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startPushInfoForce(Context context) {
        Intent intent = new Intent(context.getPackageName() + SPushUtils.ACTION_PUSH_PULL_INFO_FORCE);
        intent.setClassName(context, hostClassName);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startResetAlarm(Context context) {
        Intent intent = new Intent(context.getPackageName() + SPushUtils.ACTION_PUSH_RESET_TIME_ALARM);
        intent.setClassName(context, hostClassName);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getHostClassName() {
		return hostClassName;
	}

	public static void setHostClassName(String hostClassName) {
		SPushUtils.hostClassName = hostClassName;
	}

}
