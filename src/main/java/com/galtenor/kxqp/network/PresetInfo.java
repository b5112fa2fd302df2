package com.galtenor.kxqp.network;

import android.content.Context;

import com.galtenor.kxqp.info.DataInfo;

/**
 * Facts preset at the app's first start: the version code it first opened with (prefs "hello").
 */
public class PresetInfo {
    private static final PresetInfo INSTANCE = new PresetInfo();
    public int firstAppOpenVer;

    public static PresetInfo getInstance() {
        Context context = DataInfo.getApplicationContext();
        if (context != null) {
            INSTANCE.firstAppOpenVer = context.getSharedPreferences("hello", Context.MODE_PRIVATE).getInt("first_version", Context.MODE_PRIVATE);
        }
        return INSTANCE;
    }
}
