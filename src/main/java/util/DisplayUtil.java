package util;

import android.content.Context;

/** dp to px (com.android.app.util.resource.ResourceUtil.dip2px) under the names its callers use. */
public class DisplayUtil extends com.android.app.util.resource.ResourceUtil {

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }
}
