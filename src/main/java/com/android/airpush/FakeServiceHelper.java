/*
 * Forwards a small set of Context calls to the wrapped context. A plain class extending it can
 * then call getPackageName, sendBroadcast, startService and similar methods as a Service would.
 * Every method simply delegates, with no state beyond the context.
 */
package com.android.airpush;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class FakeServiceHelper {
    /**
     * Same text as Context.CONNECTIVITY_SERVICE, so it can be passed to getSystemService.
     */
    public static final String CONNECTIVITY_SERVICE = "connectivity";
    public static final int MODE_PRIVATE = 0;
    public static final int MODE_MULTI_PROCESS = 0;

    /**
     * Kept private; AirPushService stores its own reference to the same context.
     */
    private Context mContext;

    public FakeServiceHelper(Context context) {
        mContext = context;
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    public ComponentName startService(Intent lIntent) {
        return mContext.startService(lIntent);
    }

    public void startActivity(Intent lIntent) {
        mContext.startActivity(lIntent);
    }

    public void sendBroadcast(Intent lIntent) {
        mContext.sendBroadcast(lIntent);
    }

    public Object getSystemService(String name) {
        return mContext.getSystemService(name);
    }

    public final String getString(int resId) {
        return mContext.getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return mContext.getString(resId, formatArgs);
    }

    public SharedPreferences getSharedPreferences (String name, int mode) {
        return mContext.getSharedPreferences(name, mode);
    }

    public PackageManager getPackageManager () {
        return mContext.getPackageManager();
    }
}
