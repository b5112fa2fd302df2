/*
 * Contract for running tasks, dropping queued ones, and exposing the backing pool.
 */
package com.galtenor.kxqp.network.multi.down;

import java.util.concurrent.ThreadPoolExecutor;

public interface ThreadPool {

    void execute(Runnable runnable);

    void cancelTask(Runnable runnable);

    ThreadPoolExecutor getThreadPool();
}
