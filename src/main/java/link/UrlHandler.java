package link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Opens "intent:" links that name a screen of this app.
 */
public class UrlHandler {
    private static final String TAG = "UrlHandler";

    /**
     * True when url is an intent link and its screen was started; links to other packages are
     * refused.
     */
    public static boolean handle(Context context, String url) {
        if (url == null || !url.startsWith("intent:")) {
            return false;
        }
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.setSelector(null);
            String pkg = context.getPackageName();
            if (intent.getComponent() != null && !pkg.equals(intent.getComponent().getPackageName())) {
                return false;
            }
            intent.setPackage(pkg);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "handle: " + url, e);
            return false;
        }
    }

    public static void afterHandle(Context context) {
        Log.d(TAG, "afterHandle: link opened from " + context);
    }
}
