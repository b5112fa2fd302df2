package imagepicker;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Files of the feedback picker: the camera folder, and the content URI the camera file provider
 * (com.galtenor.feedback.impl.images.CameraFileProvider) gives for a file.
 */
public class FileUtils {
    public static String getCameraDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static Uri getUri(File file, Context context) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".feedback.fileprovider", file);
    }

    public static ImageManager getImageManager() {
        return ImageManager.getInstance();
    }
}
