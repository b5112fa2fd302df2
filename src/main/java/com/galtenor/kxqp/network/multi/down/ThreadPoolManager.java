/*
 * Lazily builds one process-wide pool of five threads with an unbounded queue and hands it out,
 * letting queued tasks be withdrawn before they start.
 */
package com.galtenor.kxqp.network.multi.down;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static volatile ThreadPoolExecutor sPoolLoader;

    /**
     * 获取线程池
     */
    public static ThreadPoolExecutor getThreadPool() {
        // Double-checked locking; the volatile field makes the fully built pool visible to threads
        // that skip the lock.
        if (sPoolLoader == null) {
            synchronized (ThreadPoolManager.class) {
                if (sPoolLoader == null) {
                    sPoolLoader = new ThreadPoolExecutor(5, 5, 10, TimeUnit.MICROSECONDS,
                            new LinkedBlockingDeque<Runnable>(),
                            Executors.defaultThreadFactory(),
                            new ThreadPoolExecutor.AbortPolicy());
                }
            }
        }
        return sPoolLoader;
    }


    public static void cancelTask(Runnable runnable) {
        // Removes the task only while it is still queued; a task already running is unaffected.
        sPoolLoader.getQueue().remove(runnable);
    }
}
