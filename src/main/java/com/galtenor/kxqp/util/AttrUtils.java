package com.galtenor.kxqp.util;

/** app.util.DisplayUtils (dp to px) under the names the kxqp views call. */
public class AttrUtils extends app.util.DisplayUtils {

    public static float dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2pxInt(float dp) {
        return dpToPxInt(dp);
    }
}
