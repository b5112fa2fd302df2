/*
 * Detects whether the storage root isolates the Android folder and rewrites paths to point at a
 * zero-width-space variant of it. The isolation check probes directory listings once per process
 * and keeps the result in scopedStorageCache. hideAndroidDataPath uses the substring helpers in
 * StringSearchKt.
 */
package app.storage2;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

public class ScopedStorage {

    public static Boolean scopedStorageCache;

    /**
     * 是否使用分区储存（API版本大于 29、并且隔离了 Android/data 目录）
     */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isAndroidDirIsolated();
    }

    /**
     * 是否 Android/data 目录已经被隔离了
     */
    public static boolean isAndroidDirIsolated() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        if (scopedStorageCache == null) {
            File sdcard = Environment.getExternalStorageDirectory();
            File a = new File(sdcard, "Android");
            File b = new File(sdcard, "\u200BAndroid");
            // Equal listings of the folder with and without a leading zero-width space mean the
            // folder is isolated. If both list calls return null, Arrays.equals still returns
            // true.
            scopedStorageCache = Arrays.equals(a.list(), b.list());
        }
        return scopedStorageCache;
    }

    /**
     * 隐藏被隔离的 Android 文件夹的显示
     */
    public static final String hideAndroidDataPath(String dir) {
        if (StringSearchKt.containsWithDefaults(dir, "Android/data", false, 2, null)) {
            int index = StringSearchKt.indexOfWithDefaults(dir, "Android/data", 0, false, 6, null);
            return index == -1 ? dir : dir.substring(0, index) + "\u200B" + dir.substring(index);
        }
        if (StringSearchKt.containsWithDefaults(dir, "Android/obb", false, 2, null)) {
            int index = StringSearchKt.indexOfWithDefaults(dir, "Android/obb", 0, false, 6, null);
            return index == -1 ? dir : dir.substring(0, index) + "\u200B" + dir.substring(index);
        }
        return dir;
    }

}
