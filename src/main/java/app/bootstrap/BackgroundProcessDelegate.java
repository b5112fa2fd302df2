/*
 * Sets up the ":bg" process. One delegate per process is created lazily and records the
 * application context in DataInfo. On create it registers the app context, starts Umeng analytics
 * once the service protocol is accepted, and wraps the existing default uncaught-exception
 * handler.
 */
package app.bootstrap;

import android.app.Application;
import android.content.Context;

import com.galtenor.kxqp.info.DataInfo;
import com.umeng.commonsdk.UMConfigure;

import lanvezo.BackgroundExceptionHandler;
import app.boot.ServiceProtocolHelper;
import app.context.AppContextHolder;
import app.init2.UmengInitTask;

public class BackgroundProcessDelegate extends ProcessAppDelegate {
    public static BackgroundProcessDelegate instance;
    public static boolean initialized = false;
    public static Object lock = new Object();

    public BackgroundProcessDelegate(Application application, String processName) {
        super(application, processName);
        DataInfo.setApplicationContext(application);
    }

    /**
     * Uses double-checked creation guarded by lock, so later calls return the first instance and
     * ignore their arguments.
     */
    public static BackgroundProcessDelegate getInstance(Application application, String processName) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BackgroundProcessDelegate(application, processName);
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
        // Analytics setup runs before the handler swap, so an exception thrown here still reaches
        // the previous default handler.
        initUmengChannel();
        Thread.UncaughtExceptionHandler mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is captured first and handed to the new one, which then
        // replaces it for the whole process.
        Thread.setDefaultUncaughtExceptionHandler(new BackgroundExceptionHandler(mUncaughtExceptionHandler));
    }

    /**
     * Initialize umeng analytics.
     */
    public void initUmengChannel() {
        // The static flag makes this a one-time setup per process. It is set only after both SDK
        // calls, so a call that returns early while the terms are unaccepted can still succeed on
        // a later call.
        if (initialized) {
            return;
        }
        if (!ServiceProtocolHelper.Companion.isServiceProtocolAccepted(application)) {
            return;
        }
        // The suffix tags events from this process, so a built channel "c1" becomes
        // "c1:bg_channel". preInit is called before init with the same key and channel.
        String channel = UmengInitTask.buildUmengChannel(application) + ":bg_channel";
        UMConfigure.preInit(application, UmengInitTask.umengAppKey, channel);
        UMConfigure.init(application, UmengInitTask.umengAppKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        initialized = true;
    }
}
