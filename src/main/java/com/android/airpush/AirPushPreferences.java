/*
 * Stores push timing state in the "push" preference file: the last push time, the last alarm reset
 * time and a check-period string. Setters write with commit, which saves synchronously, and the
 * time setters store the current clock. Getters return -1, or an empty string, when nothing was
 * saved. The time setters ignore a null context; the getters and setPushCheckPeriod do not check
 * it.
 */
package com.android.airpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.Log;

public class AirPushPreferences {

	private static final String TAG = "AirPushPreferences";

	public static void setLastPushTimeTick(Context ctx) {
		Log.d(TAG, "setLastPushTime");
		if (ctx == null) {
			Log.d(TAG, "setLastPushTimeTick: null");
			return;
		}

		// From Honeycomb on, MODE_MULTI_PROCESS makes the file reload when it is opened, so values
		// written by another process are seen.
		SharedPreferences preference = ctx.getSharedPreferences("push",
				Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
						: Context.MODE_MULTI_PROCESS);
		Editor editor = preference.edit();
		long timeTick = System.currentTimeMillis();
		editor.putLong("lastPushTimeTick", timeTick);
		editor.commit();
	}

	public static long getAirPushTimeTick(Context ctx) {
		Log.d(TAG, "getAirPushTime");

		SharedPreferences preference = ctx.getSharedPreferences("push",
				Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
						: Context.MODE_MULTI_PROCESS);
		// -1 means no push time was ever recorded.
		return preference.getLong("lastPushTimeTick", -1);
	}

	public static void setLastResetAlarmTimek(Context ctx) {
		Log.d(TAG, "setLastResetAlarmTimek");
		if (ctx == null) {
			Log.d(TAG, "setLastResetAlarmTimek: null");
			return;
		}
		SharedPreferences preference = ctx.getSharedPreferences("push",
				Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
						: Context.MODE_MULTI_PROCESS);
		Editor editor = preference.edit();
		long timeTick = System.currentTimeMillis();
		editor.putLong("lastResetAlarmTime", timeTick);
		editor.commit();
	}

	public static long getLastResetAlarmTime(Context ctx) {
		Log.d(TAG, "getLastResetAlarmTime");
		SharedPreferences preference = ctx.getSharedPreferences("push",
				Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
						: Context.MODE_MULTI_PROCESS);
		return preference.getLong("lastResetAlarmTime", -1);
	}
	public static void setPushCheckPeriod(Context ctx,String type) {
		SharedPreferences preference = ctx.getSharedPreferences("push",
				Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
						: Context.MODE_MULTI_PROCESS);
		Editor editor = preference.edit();
	
		// The string is stored as given, and getPushCheckPeriod returns "" while it is unset.
		editor.putString("PushCheckPeriod", type);
		editor.commit();
	}
	
	public static String getPushCheckPeriod(Context ctx) {
		SharedPreferences preference = ctx.getSharedPreferences("push",
				Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
						: Context.MODE_MULTI_PROCESS);
		return preference.getString("PushCheckPeriod", "");
	}
}
