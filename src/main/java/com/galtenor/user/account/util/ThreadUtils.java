package com.galtenor.user.account.util;

/** Runs work on the app's IO pool. */
public class ThreadUtils {

    public static void runOnIoThread(Runnable runnable) {
        ThreadPool.io(runnable);
    }
}
