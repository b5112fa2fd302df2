/*
 * Base lifecycle delegate and factory. createForProcess reads the current process name and returns
 * the matching singleton for the main, ":update", ":gameupdate" or ":bg" process, or a plain
 * delegate for any other process. Both lifecycle hooks only disable debug logging, and each
 * subclass keeps that by calling super first.
 */
package app.bootstrap;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.LogUtil2;

import app.util.ProcessUtil;

/**
 * Per-process lifecycle delegate.
 * Subclasses override onAttach/onCreate to add process-specific initialization.
 */
public class ProcessAppDelegate {
    public Application application;
    public final String processName;

    public ProcessAppDelegate(Application application, String processName) {
        this.application = application;
        this.processName = processName;
    }

    /**
     * Returns null when the process name cannot be read, so callers must handle a missing
     * delegate. The checks run in order: an exact package-name match is tested before the
     * suffixes, and "pkg:update" gets UpdateProcessDelegate.
     */
    public static ProcessAppDelegate createForProcess(Application application, Context context) {
        String pName = currentProcessName();
        if (TextUtils.isEmpty(pName)) {
            return null;
        }
        if (pName.equals(context.getPackageName())) {
            return MainProcessDelegate.getInstance(application, pName);
        } else if (pName.endsWith(":update")) {
            return UpdateProcessDelegate.getInstance(application, pName);
        } else if (pName.endsWith(":gameupdate")) {
            return GameUpdateProcessDelegate.getInstance(application, pName);
        } else if (pName.endsWith(":bg")) {
            return BackgroundProcessDelegate.getInstance(application, pName);
        }
        return new ProcessAppDelegate(application, pName) {
        };
    }

    public void onAttach(Context base) {
        LogUtil2.disableDebugLogging();
    }

    public void onCreate(Context context) {
        LogUtil2.disableDebugLogging();
    }

    public static String currentProcessName() {
        return ProcessUtil.getProcessName();
    }
}
