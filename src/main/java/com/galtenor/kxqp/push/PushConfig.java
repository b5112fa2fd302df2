/*
 * Lazily created singleton over the private SharedPreferences file push_config that remembers, per
 * push type, whether setEnabled was called. getInstance must run before hasEnabled or setEnabled,
 * since it opens the preferences; later calls ignore their context. Flags default to false and
 * nothing here clears them.
 */
package com.galtenor.kxqp.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushConfig {
    private static PushConfig miPushConfig;
    private static SharedPreferences mConfigSp;

    private PushConfig() {

    }

    public static PushConfig getInstance(Context context) {
        if (miPushConfig == null) {
            miPushConfig = new PushConfig();
            mConfigSp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        }
        return miPushConfig;
    }

    private static final String SP_FILE = "push_config";
    private final String KEY_ENABLED = "has_enabled_";

    public boolean hasEnabled(String type) {
        return mConfigSp.getBoolean(KEY_ENABLED + type, false);
    }

    public void setEnabled(String type) {
        mConfigSp.edit().putBoolean(KEY_ENABLED + type, true).commit();
    }
}
