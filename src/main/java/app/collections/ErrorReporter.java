package app.collections;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

/** Records errors of the VPN core's helpers; isOk() says whether none has been reported. */
public class ErrorReporter {

    private static volatile Throwable lastError;

    public static void report(Throwable t) {
        lastError = t;
        Log.e("ErrorReporter", "report", t);
    }

    public static boolean isOk() {
        return lastError == null;
    }

    /** The package's signing signatures, from the signing info where the platform has it. */
    public static Signature[] getSignaturesCompat(PackageInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && info.signingInfo != null) {
            return info.signingInfo.getApkContentsSigners();
        }
        return info.signatures != null ? info.signatures : new Signature[0];
    }
}
