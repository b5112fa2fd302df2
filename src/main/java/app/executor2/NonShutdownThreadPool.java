/*
 * A ThreadPoolExecutor whose shutdown and shutdownNow do nothing, so its threads keep taking work
 * for as long as the process lives. shutdownNow returns an empty list and neither interrupts
 * workers nor drains the queue.
 */
package app.executor2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 不支持终止操作的线程池
 */
public class NonShutdownThreadPool extends ThreadPoolExecutor {

    /**
     * Used by the six-argument constructor: a task submitted when the queue is full and the pool
     * is at its maximum size throws RejectedExecutionException.
     */
    public static final RejectedExecutionHandler abortHandler = new AbortPolicy();

    public NonShutdownThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, abortHandler);
    }

    @Override
    public void shutdown() {
        //do nothing
    }

    @Override
    public List<Runnable> shutdownNow() {
        return new ArrayList<>();
    }

    /**
     * Same as the six-argument constructor, but the caller chooses how rejected tasks are handled.
     */
    public NonShutdownThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
            RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }
}
