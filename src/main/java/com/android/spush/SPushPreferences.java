/*
 * Reads and writes three push settings in the "push" SharedPreferences file, opened with
 * MODE_MULTI_PROCESS: the time of the last alarm reset, the check period string and the time of
 * the last push tick. Setters store System.currentTimeMillis() or the given string and save with
 * commit, which writes synchronously. Getters return -1 or an empty string when the key was never
 * set.
 */
package com.android.spush;

import android.content.Context;
import android.content.SharedPreferences;

public class SPushPreferences {

    private static final String TAG = "SPushPreferences";
    /**
     * Unlike the time setters, the getters have no null check and need a non-null context.
     */
    public static long getLastResetAlarmTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push",
                Context.MODE_MULTI_PROCESS);
        return sp.getLong("lastResetAlarmTime", -1);
    }

    public static void setLastResetAlarmTimek(Context context) {
        // A null context returns without writing anything.
        if(context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("push",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("lastResetAlarmTime", System.currentTimeMillis());
        editor.commit();
    }

    public static String getPushCheckPeriod(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push",
                Context.MODE_MULTI_PROCESS);
        return sp.getString("PushCheckPeriod", "");
    }

    public static void setPushCheckPeriod(Context context, String checkPeriod) {
        SharedPreferences sp = context.getSharedPreferences("push",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PushCheckPeriod", checkPeriod);
        editor.commit();
    }


    public static long getSPushTimeTick(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push",
                Context.MODE_MULTI_PROCESS);
        return sp.getLong("lastPushTimeTick", -1);
    }

    public static void setLastPushTimeTick(Context context) {
        if(context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("push",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("lastPushTimeTick", System.currentTimeMillis());
        editor.commit();
    }

}
