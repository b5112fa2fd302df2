/*
 * Finds the name of the current process and checks whether a named process appears among the
 * running app processes that ActivityManager reports. getProcessName tries
 * Application.getProcessName on API 28 and up, then ActivityThread.currentProcessName through
 * reflection, then the first line of /proc/<pid>/cmdline, and caches the result in a static field.
 * The helper lookups catch every Throwable and return null instead of throwing.
 */
package app.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class ProcessUtil {

    /**
     * null means not resolved yet or every lookup failed; in both cases the next getProcessName
     * call tries again.
     */
    public static String cachedProcessName;
    public static String getProcessName() {
        if (cachedProcessName != null) {
            return cachedProcessName;
        }
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                name = Application.getProcessName();
            } catch (Exception ignored) {
            }
        }
        // isEmpty treats both null and "" as a miss, so an empty name also falls through to the
        // next source.
        if (TextUtils.isEmpty(name)) {
            name = getProcessNameReflect();
            if (TextUtils.isEmpty(name)) {
                name = getProcessNameFromProc();
            }
        }
        cachedProcessName = name;
        return cachedProcessName;
    }

    public static String getProcessNameReflect() {
        String name = null;
        try {
            ClassLoader classLoader = Application.class.getClassLoader();
            // Passing false loads the class without running its static initializer.
            Class activityThreadClass = Class.forName("android.app.ActivityThread", false, classLoader);
            Method declaredMethod = activityThreadClass.getDeclaredMethod("currentProcessName");
            declaredMethod.setAccessible(true);
            // currentProcessName is static, so null is passed as the receiver.
            Object invoke = declaredMethod.invoke(null);
            if (invoke instanceof String) {
                name = (String) invoke;
            }
        } catch (Throwable e) {
            new StringBuilder().append("getProcessName2 failed : ").append(e.getMessage());
        }
        // Any failure, and any result that is not a String, leaves null.
        return name;
    }

    public static String getProcessNameFromProc() {
        String name = null;
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                // cmdline holds NUL-terminated arguments; trim strips leading and trailing chars
                // at or below space, which removes trailing NULs. An empty file makes readLine
                // return null, and the resulting exception ends in a null name.
                name = reader.readLine().trim();
            } finally {
                // The reader is closed even when reading fails.
                reader.close();
            }
        } catch (Throwable e) {
            new StringBuilder().append("getProcessName3 failed : ").append(e.getMessage());
        }
        return name;
    }

    /** The running processes that the system lists to this app. */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
    }

    public static boolean isProcessRunning(Context context, String processName) {
        boolean result = false;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // A null list counts as not running.
        if (runningAppProcesses != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    // Matching is exact and case-sensitive against each entry's processName.
                    if (iterator.next().processName.equals(processName)) {
                        result = true;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        new StringBuilder().append("run: isRunningTaskExist ").append(processName).append(" ").append(result);
        return result;
    }
}
