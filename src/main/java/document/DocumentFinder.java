package document;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

/**
 * A document of the storage access framework (a folder tree or a single document), over
 * androidx's DocumentFile.
 */
public class DocumentFinder {

    private final DocumentFile file;

    private DocumentFinder(DocumentFile file) {
        this.file = file;
    }

    private static DocumentFinder of(DocumentFile file) {
        return file == null ? null : new DocumentFinder(file);
    }

    public static DocumentFinder fromTreeUri(Context context, Uri treeUri) {
        return of(DocumentFile.fromTreeUri(context, treeUri));
    }

    public static DocumentFinder fromDocumentUri(Context context, Uri documentUri) {
        return of(DocumentFile.fromSingleUri(context, documentUri));
    }

    public DocumentFinder findFile(String name) {
        return of(file.findFile(name));
    }

    public boolean exists() {
        return file.exists();
    }

    public Uri getUri() {
        return file.getUri();
    }

    public String getName() {
        return file.getName();
    }

    public long length() {
        return file.length();
    }

    public boolean delete() {
        return file.delete();
    }
}
