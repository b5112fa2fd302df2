package fingerprint;

import android.content.Context;
import android.os.Build;

/**
 * The device's build fingerprint, sent with the SDK parameters.
 */
public class FingerprintProvider {

    public static String getFingerprint(Context context) {
        return Build.FINGERPRINT;
    }
}
