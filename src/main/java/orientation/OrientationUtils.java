package orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Android 8.0 refuses a fixed orientation on a translucent activity; these find such an activity
 * and lift its fixed orientation.
 */
public final class OrientationUtils {

    private OrientationUtils() {
    }

    public static boolean isFixedOrientationLandscape(Activity activity) {
        int o = activity.getRequestedOrientation();
        return o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    /** Returns true when the orientation was lifted. */
    public static boolean fixOrientation(Activity activity) {
        if (!isFixedOrientationLandscape(activity)) {
            return false;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        return true;
    }
}
