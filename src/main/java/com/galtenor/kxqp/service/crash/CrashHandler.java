/*
 * Installs itself as the process-wide default uncaught-exception handler and, on the first crash,
 * tells a service in the same package about it, reports crash details and ends the process. init
 * must run before any crash: it keeps the previous default handler, registers this singleton and
 * stores the application context that uncaughtException needs for the service intent, the
 * preferences read and the report. A static flag lets only the first uncaught exception take this
 * path, and later ones are just logged. If anything fails while handling, the process is ended
 * anyway.
 */
package com.galtenor.kxqp.service.crash;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.statistics.BiAction;
import com.galtenor.kxqp.ui.data.model.GameInfo;

import java.util.HashMap;

/**
 * 全局崩溃捕获：通知服务、上报崩溃信息后结束进程。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    private static final String FILE_NAME_SUFFIX = ".log";

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static CrashHandler sInstance = new CrashHandler();
    /**
     * Whatever handler was installed before init; it is only checked for null when choosing how to
     * end the process.
     */
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    private Context mContext = null;

    private static final boolean DEBUG = true;

    /**
     * Static and never reset, so after the first crash starts handling, any later uncaught
     * exception returns at once.
     */
    private static boolean alreadyHandled = false;

    private CrashHandler() {
        if (DEBUG)
            Log.d(TAG, "CrashHandler");
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    /**
     * Only the application context is kept, so the handler does not hold on to an activity.
     * Calling init twice would record this handler itself as the previous default.
     */
    public void init(Context context) {
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        mContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (alreadyHandled) {
            Log.d(TAG, "uncaughtException already handled");
            return;
        }
        // Set before any work, so an exception thrown on another thread during handling does not
        // run the whole sequence again.
        alreadyHandled = true;

        try {
            if (DEBUG)
                Log.e(TAG, "uncaughtException(): ex = " + (ex != null ? ex.toString() : "null"));

            if (ex != null) {
                ex.printStackTrace();
            }

            // The action is the package name plus ".action.appcrash", and the component is set
            // explicitly to LBService in this package; the intent also carries the package name
            // and the Throwable.
            Intent service = new Intent(mContext.getPackageName() + ".action.appcrash");
            service.setComponent(new ComponentName(mContext.getPackageName(), "com.galtenor.kxqp.service.LBService"));
            service.putExtra("pkg", mContext.getPackageName());
            service.putExtra("exception", ex);
            mContext.startService(service);

            HashMap<String, String> extra = new HashMap<>();
            // Reads the last accelerated package from the "sp_node_cache" preferences; the empty
            // default means no game fields are added to the report.
            String last_accelerate_package = SpUtils.getInstance(mContext,
                    "sp_node_cache").getString("SP_KEY_LAST_ACCELERATE_PKG", "");
            if (!TextUtils.isEmpty(last_accelerate_package)) {
                GameInfo gameInfo = GameInfo.parseInfoFromDb(mContext, last_accelerate_package);
                extra.put("game_packagename", last_accelerate_package);
                extra.put("game_version", "" + gameInfo.versionCode);
            }
            extra.put("crash_exception", ex.toString());
            BiAction.reportCrash(extra);
            // Waits 400 ms after the crash report call before the process is killed.
            Thread.sleep(400);

            // Both branches kill this process; when no earlier default handler existed,
            // System.exit(0) is also called.
            if (mDefaultCrashHandler != null) {
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

        } catch (Exception e) {
            // Any exception during handling, such as from starting the service, reading
            // preferences or reporting, ends the process the same way.
            if (DEBUG)
                Log.d(TAG, "e=" + e);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        ex.printStackTrace();
    }
}
