package app.accelerate.ui;

import android.os.SystemClock;
import android.view.View;

/** Drops a second click on the same view within a second of the last accepted one. */
public class ClickGuard {

    private static final long INTERVAL = 1000;
    private static long lastClickTime;
    private static int lastViewId = View.NO_ID;

    /** True when the click comes too soon after the last one on the same view (and is to be ignored). */
    public static synchronized boolean isFastClick(View view) {
        long now = SystemClock.elapsedRealtime();
        int id = view == null ? View.NO_ID : view.getId();
        if (id == lastViewId && now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        lastViewId = id;
        return false;
    }

    public static boolean isRapidClick(View view) {
        return isFastClick(view);
    }

    public static boolean isFastDoubleClick(View view) {
        return isFastClick(view);
    }
}
