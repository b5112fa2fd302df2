/*
 * Stores and reads one boolean under init_ad_factory in a private preferences file, so the value
 * survives restarts; reads give false until it is set.
 */
package com.galtenor.kxqp.avds.util;

import android.content.Context;
import android.content.SharedPreferences;

import ad.version.PlaceholderReporter;

public class AvdsUtils {
    private final static String TAG = "AvdsUtils";

    private final static String SP_FILE = "hello";

    private final static String SP_KEY_INIT_AD_FACTORY = "init_ad_factory";


    /**
     * A null context counts as never set.
     */
    public static boolean getLastInitAdFactory(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(SP_KEY_INIT_AD_FACTORY, false);
    }


    public static void setInitAdFactory(Context context, boolean value) {
        if (context == null) {
            return;
        }
        PlaceholderReporter.report(TAG, "setInitAdFactory value : " + value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate read sees the new value.
        context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).edit().putBoolean(SP_KEY_INIT_AD_FACTORY, value).apply();
    }
}
