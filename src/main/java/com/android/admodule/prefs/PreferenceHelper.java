package com.android.admodule.prefs;

import android.content.Context;

/**
 * Values of the ad module kept in a named SharedPreferences file.
 */
public class PreferenceHelper {

    public static void putString(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
