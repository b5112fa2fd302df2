/*
 * Reads string meta-data from this app's manifest and keeps a process-wide cache of values found;
 * it also decodes Base64 text as UTF-8.
 */
package com.galtenor.kxqp.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

public class PushJarUtils {

    /**
     * Static, so entries live as long as the process; nothing here removes them.
     */
    private static final Map<String, String> META_CACHE_MAP = new HashMap<>();

    /**
     * Returns "" when the input cannot be decoded.
     */
    public static String Base64Decoder(String base64String) {
        String result = "";
        try {
            result = new String(Base64.decode(base64String, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getStringMetaDataCache(Context context, String key) {
        String value = "";
        // A null context or empty key returns "" without any lookup.
        if (context != null && !TextUtils.isEmpty(key)) {
            value = META_CACHE_MAP.get(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
            value = getStringMetaData(context, key);
            // String.valueOf turns a missing key into the text "null", so that and "" are not
            // cached, and such keys are read from the package manager again on each call.
            if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                META_CACHE_MAP.put(key, value);
                return value;
            }
        }
        return "";
    }

    public static String getStringMetaData(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // Values of other types are turned into text, so an integer meta-data value 5
                // yields "5".
                value =  String.valueOf(applicationInfo.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
