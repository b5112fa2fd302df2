package app.icon;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.android.app.util.resource.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;

/** Writes app icons to PNG files, to show them later without the package. */
public class IconCacheUtil {

    public static void saveIcon(PackageManager pm, ApplicationInfo appInfo, String path) {
        cacheIcon(appInfo.loadIcon(pm), path);
    }

    /** Nothing is written for a null icon or an empty path; failures are only printed. */
    public static void cacheIcon(Drawable icon, String path) {
        if (icon == null || path == null || path.isEmpty()) {
            return;
        }
        Bitmap bitmap = ResourceUtil.drawableToBitmap(icon);
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
