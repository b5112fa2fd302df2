package app.collections;

import android.content.Context;

/** dp to px (com.android.app.util.resource.ResourceUtil.dip2px) under the name the app dialogs call. */
public class DisplayUtil extends com.android.app.util.resource.ResourceUtil {

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }
}
