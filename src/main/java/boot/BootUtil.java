package boot;

import android.app.Activity;
import android.content.Context;

/** Whether a screen is still there to show a dialog on. */
public class BootUtil {

    /** False for an activity that is finishing or destroyed; other contexts count as alive. */
    public static boolean isAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    public static boolean checkBoot(Activity activity) {
        return isAlive(activity);
    }
}
