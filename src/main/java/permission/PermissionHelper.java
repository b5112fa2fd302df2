package permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The steps around a system permission request: the settings page to send the user to, the
 * orientation kept while the dialog shows, and the check after coming back from the settings.
 */
public class PermissionHelper {

    public static List<String> asList(String[] permissions) {
        return permissions == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(permissions));
    }

    public static Intent getSettingsIntent(Activity activity, List<String> permissions) {
        if (permissions.contains(PermissionChecker.NOTIFICATION)) {
            return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", activity.getPackageName(), null));
    }

    /** Checks again a moment after the settings page returns, when the system has applied it. */
    public static void postCheck(List<String> permissions, Runnable check) {
        new Handler(Looper.getMainLooper()).postDelayed(check, 300);
    }

    public static void lockOrientation(Activity activity) {
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Remembers which permissions the user was asked for. */
    public static void handleRequestResult(Activity activity, String[] permissions, int[] results) {
        android.content.SharedPreferences.Editor editor = activity.getSharedPreferences("permission_requests", Activity.MODE_PRIVATE).edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        editor.apply();
    }
}
