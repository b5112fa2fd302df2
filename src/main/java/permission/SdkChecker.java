package permission;

import android.os.Build;

/**
 * Whether the system asks the user for dangerous permissions at run time (Android 6 and later).
 */
public class SdkChecker {
    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
