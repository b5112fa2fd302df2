package adutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galtenor.kxqp.avds.config.AdReportBiBaseBean;
import com.galtenor.kxqp.swipe.LifeCycleUtil;

import java.util.Map;

import log.Logger;

/**
 * Opens the deep link of a clicked server-side (S2S) ad, and has the listener told of the screen
 * that showed the ad, so that leaving the app for the link can be reported.
 */
public class DeeplinkOpener {
    public static final DeeplinkOpener INSTANCE = new DeeplinkOpener();
    private static final String TAG = "DeeplinkOpener";

    /**
     * @return whether a deep link was opened
     */
    public boolean open(Context context, Map<String, Object> values, AdReportBiBaseBean reportBean,
                        LifeCycleUtil.ActivityCycleListener listener) {
        Object link = values == null ? null : values.get("deeplink");
        if (link == null || TextUtils.isEmpty(link.toString())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.toString()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (listener != null) {
            LifeCycleUtil.setOnCycleListener(context.getClass().getName(), listener);
        }
        try {
            context.startActivity(intent);
            Logger.d(TAG, "open: " + link + ", " + reportBean);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "open: " + e);
            return false;
        }
    }
}
