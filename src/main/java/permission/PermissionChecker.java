package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.mibelor.permissions.core.SinglePermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks permissions and asks for them. "android.permission.NOTIFICATION_SERVICE" stands for the
 * app's notifications being on, which only the system settings can turn on. A request
 * (create, setPermissionInfo, setDialogHandler, request) answers at once when all is granted,
 * else it runs through a PermissionRequestFragment on the activity.
 */
public class PermissionChecker {
    public static final String NOTIFICATION = "android.permission.NOTIFICATION_SERVICE";
    public static final String INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";

    public final Context context;
    public final ArrayList<SinglePermission> permissions = new ArrayList<>();
    public PermissionPopupView dialogHandler;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public static PermissionChecker create(Context context) {
        return new PermissionChecker(context);
    }

    public static boolean isGranted(Context context, String permission) {
        if (NOTIFICATION.equals(permission)) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(Context context, String permission) {
        return isGranted(context, permission);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the system defines the permission to list installed apps (some vendors' systems). */
    public static boolean supportsInstalledAppsPermission(Context context) {
        try {
            PermissionInfo info = context.getPackageManager().getPermissionInfo(INSTALLED_APPS, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the app must still ask for the permission to list installed apps. */
    public static boolean isInstalledAppsRequired(Context context) {
        return supportsInstalledAppsPermission(context) && !isGranted(context, INSTALLED_APPS);
    }

    public PermissionChecker setPermissionInfo(String name, String description, String... required) {
        permissions.add(new SinglePermission(name, description, required));
        return this;
    }

    public PermissionChecker setDialogHandler(PermissionPopupView handler) {
        this.dialogHandler = handler;
        return this;
    }

    public void request(ActionListener listener) {
        boolean granted = true;
        for (SinglePermission sp : permissions) {
            granted &= hasPermissions(context, sp.requiredPermissions);
        }
        if (granted) {
            listener.onGranted();
        } else if (context instanceof Activity && dialogHandler != null) {
            PermissionRequestFragment.startRequest((Activity) context, permissions, dialogHandler, listener);
        } else {
            listener.onDenied();
        }
    }

    // The checks a PermissionRequestFragment makes on one permission group and on a request's results.
    public static boolean isGranted(Context context, SinglePermission sp) {
        return hasPermissions(context, sp.requiredPermissions);
    }

    /** Notifications and the installed-apps list are turned on in the system settings, not asked. */
    public static boolean needsSettingsPage(SinglePermission sp) {
        for (String permission : sp.requiredPermissions) {
            if (NOTIFICATION.equals(permission) || INSTALLED_APPS.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> getGrantedPermissions(Context context, List<String> permissions) {
        List<String> granted = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(context, permission)) {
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
