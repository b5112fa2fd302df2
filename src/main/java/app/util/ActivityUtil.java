package app.util;

import android.app.Activity;
import android.content.Context;

public class ActivityUtil {

    /** True for an Activity that is finishing or destroyed; any other context is usable. */
    public static boolean isActivityFinishing(Context context) {
        return context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
