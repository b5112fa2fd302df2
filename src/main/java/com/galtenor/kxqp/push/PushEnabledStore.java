/*
 * Remembers per brand, in the private "push_config" preferences file, whether that brand's
 * components were already enabled. The key is keyPrefix followed by the brand string.
 */
package com.galtenor.kxqp.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushEnabledStore {

    public static PushEnabledStore instance;
    public static SharedPreferences prefs;

    public final String keyPrefix = "has_enabled_";

    /**
     * prefs is bound on the first call only, so later contexts are ignored; isEnabled and
     * setEnabled need this call to have happened first.
     */
    public static PushEnabledStore getInstance(Context context) {
        if (instance == null) {
            instance = new PushEnabledStore();
            prefs = context.getSharedPreferences("push_config", Context.MODE_PRIVATE);
        }
        return instance;
    }

    public boolean isEnabled(String brand) {
        return prefs.getBoolean(keyPrefix + brand, false);
    }

    /**
     * commit writes synchronously; nothing here sets a brand back to false.
     */
    public void setEnabled(String brand) {
        prefs.edit().putBoolean(keyPrefix + brand, true).commit();
    }

}
