/*
 * Wraps one SharedPreferences file so that a null context is tolerated. In that case prefs stays
 * null, every getter returns its default, and every setter does nothing. The setters return this
 * so that calls can be chained.
 */
package account.dialog;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public SharedPreferences prefs;

    public PrefsHelper(Context context, String fileName) {
        if (context == null) {
            return;
        }
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static PrefsHelper open(Context context, String spName) {
        return new PrefsHelper(context, spName);
    }

    public String getString(String key, String defValue) {
        if (prefs == null) {
            return defValue;
        }
        return prefs.getString(key, defValue);
    }

    public PrefsHelper putString2(String key, String value) {
        if (prefs == null) {
            return this;
        }
        // commit() writes to disk before returning. The boolean and int setters use apply()
        // instead, which queues the write in the background.
        prefs.edit().putString(key, value).commit();
        return this;
    }

    public PrefsHelper putBoolean2(String key, boolean value) {
        if (prefs == null) {
            return this;
        }
        prefs.edit().putBoolean(key, value).apply();
        return this;
    }

    /**
     * Returns a boxed Boolean, which is never null here because both branches yield a primitive
     * value.
     */
    public Boolean getBoolean(String key, boolean defValue) {
        if (prefs == null) {
            return defValue;
        }
        return prefs.getBoolean(key, defValue);
    }

    public PrefsHelper putInt2(String key, int value) {
        if (prefs == null) {
            return this;
        }
        prefs.edit().putInt(key, value).apply();
        return this;
    }
}
