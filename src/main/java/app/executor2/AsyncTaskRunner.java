/*
 * Holds two shared executors built by ExecutorFactory and a thread counter. submitTask sends
 * non-null runnables to ioExecutor and ignores null; run does nothing.
 */
package app.executor2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTaskRunner implements Runnable {

    public static ExecutorService ioExecutor = ExecutorFactory.newExecutor();
    public static ExecutorService computeExecutor = ExecutorFactory.newExecutor();
    public final static AtomicInteger threadCounter = new AtomicInteger();

    public static void submitTask(Runnable runnable) {
        if (runnable != null) {
            ioExecutor.submit(runnable);
        }
    }

    @Override
    public void run() {
    }
}
