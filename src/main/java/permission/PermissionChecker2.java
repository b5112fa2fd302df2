package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mibelor.permissions.core.SinglePermission;

import java.util.ArrayList;
import java.util.List;

/**
 * The checks a PermissionRequestFragment makes on one permission group and on a request's results.
 */
public class PermissionChecker2 {

    public static boolean isGranted(Context context, SinglePermission sp) {
        return PermissionChecker.hasPermissions(context, sp.requiredPermissions);
    }

    /** Notifications and the installed-apps list are turned on in the system settings, not asked. */
    public static boolean needsSettingsPage(SinglePermission sp) {
        for (String permission : sp.requiredPermissions) {
            if (PermissionChecker.NOTIFICATION.equals(permission) || PermissionChecker.INSTALLED_APPS.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> getGrantedPermissions(Context context, List<String> permissions) {
        List<String> granted = new ArrayList<>();
        for (String permission : permissions) {
            if (PermissionChecker.isGranted(context, permission)) {
                granted.add(permission);
            }
        }
        return granted;
    }

    public static List<String> filterGranted(List<String> permissions, int[] results) {
        return filter(permissions, results, true);
    }

    public static List<String> filterDenied(List<String> permissions, int[] results) {
        return filter(permissions, results, false);
    }

    static List<String> filter(List<String> permissions, int[] results, boolean granted) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < permissions.size() && i < results.length; i++) {
            if ((results[i] == PackageManager.PERMISSION_GRANTED) == granted) {
                out.add(permissions.get(i));
            }
        }
        return out;
    }

    /** A denied permission whose dialog the system will not show again ("don't ask again"). */
    public static boolean isPermanentlyDenied(Activity activity, List<String> denied) {
        for (String permission : denied) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
