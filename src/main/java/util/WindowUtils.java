package util;

import android.app.Activity;

/** app.util.WindowUtils for an activity's window. */
public class WindowUtils {

    public static void setupWindow(Activity activity) {
        app.util.WindowUtils.setupWindow(activity.getWindow());
    }
}
