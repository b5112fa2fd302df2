/*
 * Reads a whole file from the app's bundled assets into a String, returning null when the asset is
 * empty, cannot be read in one pass, or any exception occurs, and closes the stream quietly
 * afterwards.
 */
package app.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.InputStream;

public class AssetUtils {
    /**
     * The buffer is sized from available(), and the result counts only if one read() fills it
     * exactly. The bytes are decoded with the platform default charset.
     */
    public static String readAssetAsString(Context context, String file) {
        InputStream is = null;
        BufferedInputStream bis = null;
        String result = null;
        try {
            is = context.getAssets().open(file);
            bis = new BufferedInputStream(is);

            int count = bis.available();
            if (count <= 0) {
                return null;
            }

            byte[] b = new byte[count];
            int rlen = bis.read(b);
            if (rlen == count) {
                result = new String(b);
                return result;
            }
            return null;
        } catch (Exception e) {
            // read failed, fall through to return null
        } finally {
            // Closing the buffered wrapper also closes the asset stream it wraps. If open() threw,
            // bis is still null and closeQuietly does nothing.
            closeQuietly(bis);
        }

        return null;
    }

    /**
     * Null is ignored, and any Throwable from close() is swallowed, so this can be called from
     * finally blocks without masking the original outcome.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable e) {
            // do nothing
        }
    }
}
