package app.util2;

import android.content.Context;

public class AppUtils {

    /** Whether the app is enabled on this device. */
    public static boolean isEnabled(Context context) {
        return context.getApplicationInfo().enabled;
    }
}
