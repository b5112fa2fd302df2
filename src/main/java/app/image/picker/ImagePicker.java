package app.image.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.ui.images.bean.ImageFolder;
import com.galtenor.kxqp.ui.images.bean.ImageInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The image picker's state: the scanned folders, the images picked or cropped, and the file the
 * camera writes to.
 */
public class ImagePicker {
    private static ImagePicker instance;
    private List<ImageFolder> folders = new ArrayList<>();
    private final ArrayList<ImageInformation> selected = new ArrayList<>();
    private File cameraFile;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /** Starts a pick afresh. */
    public void init() {
        folders = new ArrayList<>();
        selected.clear();
        cameraFile = null;
    }

    public void setFolders(List<ImageFolder> folders) {
        this.folders = folders;
    }

    public void setImageFolders(List<ImageFolder> folders) {
        setFolders(folders);
    }

    public List<ImageFolder> getFolders() {
        return folders;
    }

    public void addImage(int index, ImageInformation image, boolean select) {
        if (select) {
            selected.add(Math.min(index, selected.size()), image);
        }
    }

    public ArrayList<ImageInformation> getSelectedImages() {
        return selected;
    }

    public File getCameraFile() {
        return cameraFile;
    }

    /** Opens the camera with a new file of the picker's cache folder as its output. */
    public void openCamera(Activity activity, int requestCode) {
        cameraFile = new File(ImageManager.getCacheRootPath(activity), System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Lets the media scanner add the file to the gallery. */
    public static void scanFile(Context context, File file) {
        if (file != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }
}
