package com.zero.support.core;

import android.os.Looper;

/**
 * Threads of the support library.
 */
public class AppExecutor {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
