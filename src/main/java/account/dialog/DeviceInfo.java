/*
 * Reads two device facts. One is the app's display label from PackageManager. The other is a
 * total-memory figure parsed from the first line of /proc/meminfo.
 */
package account.dialog;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

public class DeviceInfo {

    /**
     * Returns null for a null context or for any failure while looking up the label.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(
                    context.getPackageName(), 0)).toString();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Any read or parse failure is swallowed and leaves m at 0, so the first branch then returns
     * "0".
     */
    public static String getTotalMemory() {
        long m = 0;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            String str2 = localBufferedReader.readLine();
            m = Long.valueOf(str2.split("")[1]);
            localBufferedReader.close();
        }
        catch (Exception e) {
        }
        // m is bucketed by powers of 1024. Below 1024 it is returned unchanged, below 1024*1024 it
        // is divided once by 1024, and otherwise it is divided twice as a float.
        if (m < 1024) {
            return String.valueOf(m) + "";
        } else if (m < 1024 * 1024) {
            return String.valueOf(m / 1024) + "";
        } else {
            return String.format(Locale.ENGLISH, "", m / 1024f / 1024f);
        }
    }
}
