package app.storage2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

/**
 * Access to a game's folder under Android/data through the storage access framework (Android 11
 * and later): the folder's tree, its documents, asking for it and keeping the grant.
 */
public class AndroidDataUriHelper {

    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String DATA_ID = "primary:Android/data";

    public static boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /** The tree of Android/data/pkg, as the grant names it. */
    public static Uri treeUri(String pkg) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, DATA_ID + "/" + pkg);
    }

    /** The document at Android/data/path inside the grant of pkg's folder. */
    public static Uri buildAndroidDataDocUri(String pkg, String path) {
        return DocumentsContract.buildDocumentUriUsingTree(treeUri(pkg), DATA_ID + "/" + path);
    }

    public static boolean hasDataPermission(Context context, String pkg) {
        Uri tree = treeUri(pkg);
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().equals(tree) && permission.isReadPermission() && permission.isWritePermission()) {
                return true;
            }
        }
        return false;
    }

    /** Opens the folder picker on Android/data/pkg. */
    public static void requestPackageDataAccess(Activity activity, String pkg, int requestCode) {
        openTree(activity, DocumentsContract.buildDocumentUri(AUTHORITY, DATA_ID + "/" + pkg), requestCode);
    }

    /** Opens the folder picker on Android/data. */
    public static void startDocumentPicker(Activity activity, int requestCode) {
        openTree(activity, DocumentsContract.buildDocumentUri(AUTHORITY, DATA_ID), requestCode);
    }

    private static void openTree(Activity activity, Uri initial, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                .putExtra(DocumentsContract.EXTRA_INITIAL_URI, initial)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Keeps read and write access to the picked tree across restarts. */
    public static void persistUriPermission(Context context, Uri uri) {
        if (uri != null) {
            context.getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
