package imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The feedback picker's state: the loaded folders, the images picked or taken, and the file the
 * camera writes to.
 */
public class ImageManager {
    private static ImageManager instance;
    private List<ImageFolder2> folders = new ArrayList<>();
    private final List<ImageData> selected = new ArrayList<>();
    private File cameraFile;

    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /** Starts a pick afresh. */
    public void init() {
        folders = new ArrayList<>();
        selected.clear();
        cameraFile = null;
    }

    public void setFolders(List<ImageFolder2> folders) {
        this.folders = folders;
    }

    public List<ImageFolder2> getFolders() {
        return folders;
    }

    public void addImage(int index, ImageData image, boolean select) {
        if (select) {
            selected.add(Math.min(index, selected.size()), image);
        }
    }

    public List<ImageData> getSelected() {
        return selected;
    }

    public void clearSelection() {
        selected.clear();
    }

    public File getCameraFile() {
        return cameraFile;
    }

    /** Opens the camera with a new file of the camera folder as its output. */
    public void takePhoto(Activity activity, int requestCode) {
        cameraFile = new File(FileUtils.getCameraDir(activity), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUri(cameraFile, activity));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Lets the media scanner add the file to the gallery. */
    public static void addToGallery(Context context, File file) {
        if (file != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }
}
