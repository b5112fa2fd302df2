/*
 * Prepares the ":update" process the same way as the game-update process. A lazily built singleton
 * stores the application context in DataInfo. On create it registers the app context and starts
 * the BI SDK once, and only after the service protocol is accepted.
 */
package app.bootstrap;

import android.app.Application;
import android.content.Context;

import com.galtenor.kxqp.info.DataInfo;

import app.stats3.BiLoader;

import app.boot.ServiceProtocolHelper;
import app.context.AppContextHolder;

public class UpdateProcessDelegate extends ProcessAppDelegate {
    public static UpdateProcessDelegate instance;
    public static boolean initialized = false;
    public static Object lock = new Object();

    public UpdateProcessDelegate(Application application, String processName) {
        super(application, processName);
        DataInfo.setApplicationContext(application);
    }

    /**
     * Uses double-checked creation under lock, so later arguments are ignored.
     */
    public static UpdateProcessDelegate getInstance(Application application, String processName) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UpdateProcessDelegate(application, processName);
                }
            }
        }
        return instance;
    }

    @Override
    public void onAttach(Context base) {
        super.onAttach(base);
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        AppContextHolder.init((Application) context);
        initChannelSdk();
    }

    /**
     * Initialize channel sdk.
     */
    public void initChannelSdk() {
        // The flag is set only after both BI calls, so a call skipped while the terms are
        // unaccepted can still initialise on a later call. This flag is separate from the one in
        // GameUpdateProcessDelegate.
        if (initialized) {
            return;
        }

        if (!ServiceProtocolHelper.Companion.isServiceProtocolAccepted(application)) {
            return;
        }

        BiLoader.registerIdObserver(application);
        BiLoader.initBiSdk(application);
        initialized = true;
    }
}
