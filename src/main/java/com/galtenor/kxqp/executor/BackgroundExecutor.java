package com.galtenor.kxqp.executor;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

/** Runs work on the app's IO pool. */
public class BackgroundExecutor {

    public static void execute(Runnable runnable) {
        ThreadPool.io(runnable);
    }

    public static void post(Runnable runnable) {
        ThreadPool.io(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        ThreadPool.io(runnable);
    }
}
