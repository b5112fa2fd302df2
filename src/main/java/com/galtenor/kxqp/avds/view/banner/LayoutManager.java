/*
 * Builds a layout resource name from a base name and a type. The small type appends a suffix, and
 * the icon type changes the name only when isNormal is true. The shorter overloads default to the
 * default type and to isNormal false.
 */
package com.galtenor.kxqp.avds.view.banner;

import android.text.TextUtils;
import android.util.Log;

public class LayoutManager {

    private static final String TAG = "LayoutManager";

    public static final int LAYOUT_TYPE_DEFAULT = 0;
    public static final int LAYOUT_TYPE_SMALL = 1;
    public static final int LAYOUT_TYPE_ICON = 2;

    public static String getLayoutName(String name) {
        return getLayoutName(LAYOUT_TYPE_DEFAULT, name);
    }

    public static String getLayoutName(int type, String name) {
        return getLayoutName(type, name, false);
    }

    public static String getLayoutName(int type, String name, boolean isNormal) {
        String result = name;
        // For example, (SMALL, "x") gives "x_small" and (ICON, "bd_nativead2", true) gives
        // "bd_nativead2_icon". Any other name with ICON and true becomes "bd_nativead_icon".
        // DEFAULT, or ICON with false, returns the name unchanged.
        if (type == LAYOUT_TYPE_SMALL) {
            result += "_small";
        } else if (isNormal && type == LAYOUT_TYPE_ICON) {
            if (TextUtils.equals(name, "bd_nativead2") || TextUtils.equals(name, "bd_nativead_vivo") || TextUtils.equals(name, "bd_nativead_umeng") || TextUtils.equals(name, "bd_nativead_topon")) {
                result += "_icon";
            } else {
                result = "bd_nativead_icon";
            }

        }
        Log.d(TAG, "getLayoutName: " + result + ", " + type);
        return result;
    }
}
