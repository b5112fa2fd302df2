/*
 * Holds lazily created, process-wide executors for different kinds of background work, plus a
 * main-thread Handler. Each getter builds its pool on first use under the class lock. Every getter
 * except getThreadPool also registers the pool by name in sThreadPoolMap so showStatus can log its
 * queue and task counts. The submit methods (statistic, serial, schedule, io, computation) always
 * go through those getters, so a pool cleared by shutdown or shutdownNow is rebuilt on the next
 * submission. The non-scheduled pools use DiscardPolicy, so a rejected task is dropped without any
 * error.
 */
package com.galtenor.kxqp.thpool;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {

    private static final String TAG = "ThreadPool";
    /**
     * Backs getThreadPool, the only public getter. It is not put in sThreadPoolMap and is not
     * touched by shutdown or shutdownNow, so once built it stays for the life of the process.
     */
    private static ThreadPoolExecutor sPoolLoader;
    private static ThreadPoolExecutor sIOThreadPool;
    private static ThreadPoolExecutor sComputationThreadPool;
    private static ThreadPoolExecutor sSerialThreadPool;
    private static ThreadPoolExecutor sStatisticThreadPool;//单任务线程池

    private static ScheduledThreadPoolExecutor sScheduleThreadPool;
    /**
     * Entries are overwritten by key when a pool is rebuilt and are never removed, so a shut-down
     * pool can still be reported until it is garbage collected.
     */
    private static Map<String, WeakReference<ThreadPoolExecutor>> sThreadPoolMap = new HashMap<>();
    /**
     * Bound to the main looper when the class loads, so ui and uiDelayed can be called from any
     * thread.
     */
    private static Handler sUIHandler = new Handler(Looper.getMainLooper());

    /**
     * 多任务线程池
     * @return
     */
    public static synchronized ThreadPoolExecutor getThreadPool(){
        // Creation and the null check both happen under the class lock, so concurrent first calls
        // still build only one pool.
        if (sPoolLoader == null){
            int processors = Runtime.getRuntime().availableProcessors();
            int maxConcurrent  = processors * 2;
            // Example: with 8 processors, the core size is 16 and the maximum is 32 threads.
            int maxPoolSize = maxConcurrent * 2;

            // ThreadPoolExecutor adds threads above core only when the queue refuses a task; with
            // this capacity that practically never happens, so the pool runs with its core
            // threads.
            int maxQueueSize = Integer.MAX_VALUE;
            // The 5-second keep-alive applies only to threads above core size; core threads stay
            // alive while idle.
            long aliveTime = 5L;
            Log.d(TAG,".....processors." + processors + " core." + maxConcurrent + " max." + maxPoolSize + " queue." + maxQueueSize);
            sPoolLoader =  new ThreadPoolExecutor(
                    maxConcurrent,
                    maxPoolSize,
                    aliveTime, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(maxQueueSize),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread("DefaultThreadPool") {
                                @Override
                                public void run() {
                                    // Set inside the worker's run so the lowered priority applies
                                    // to the pool thread itself before it takes any task.
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    try {
                                        r.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "ThreadPool/" + getName() + " run:" + e.toString());
                                        // Rethrowing ends this worker thread; the executor starts
                                        // a replacement for later tasks.
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    },
                    new ThreadPoolExecutor.DiscardPolicy());
        }
        return sPoolLoader;
    }

    /**
     * 多任务线程池
     * @return
     */
    private static synchronized ThreadPoolExecutor getIOThreadPool(){
        if (sIOThreadPool == null){
            int processors = Runtime.getRuntime().availableProcessors();
            int maxConcurrent  = processors * 2;
            int maxPoolSize = maxConcurrent * 2;

            int maxQueueSize = Integer.MAX_VALUE;
            long aliveTime = 5L;
            Log.d(TAG,".....processors." + processors + " core." + maxConcurrent + " max." + maxPoolSize + " queue." + maxQueueSize);
            sIOThreadPool =  new ThreadPoolExecutor(
                    maxConcurrent,
                    maxPoolSize,
                    aliveTime, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(maxQueueSize),
                    Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.DiscardPolicy());
            // Only a weak reference is stored, so this map alone does not keep the pool reachable
            // after the field is cleared.
            sThreadPoolMap.put("io", new WeakReference(sIOThreadPool));
        }
        return sIOThreadPool;
    }

    private static synchronized ThreadPoolExecutor getComputationThreadPool() {
        if (sComputationThreadPool == null) {
            int processors = Runtime.getRuntime().availableProcessors();
            int maxConcurrent  = processors;
            // Core and maximum are both equal to the processor count, for example 8 and 8, so no
            // thread ever exceeds core and the keep-alive has no effect.
            int maxPoolSize = maxConcurrent;

            int maxQueueSize = Integer.MAX_VALUE;
            long aliveTime = 5L;
            Log.d(TAG,".....processors." + processors + " core." + maxConcurrent + " max." + maxPoolSize + " queue." + maxQueueSize);
            sComputationThreadPool = new ThreadPoolExecutor(
                    maxConcurrent,
                    maxPoolSize,
                    aliveTime, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(maxQueueSize),
                    Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.DiscardPolicy());
            sThreadPoolMap.put("computation", new WeakReference(sComputationThreadPool));
        }
        return sComputationThreadPool;
    }

    private static synchronized ScheduledExecutorService getScheduledExecutorService() {
        if (sScheduleThreadPool == null) {
            // A single thread runs delayed tasks one at a time, so a long task delays any others
            // that are due. This pool keeps the default rejection policy, so submitting to it
            // after shutdown throws instead of discarding.
            sScheduleThreadPool = new ScheduledThreadPoolExecutor(1);
            sThreadPoolMap.put("schedule", new WeakReference(sScheduleThreadPool));
        }
        return sScheduleThreadPool;
    }

    /**
     * 单线程池
     * @return
     */
    private static synchronized ThreadPoolExecutor getSerialThreadPool() {
        if (sSerialThreadPool == null) {
            // One thread with an unbounded queue runs tasks strictly in submission order. A task
            // that throws ends its worker, and the next task runs on a replacement thread.
            sSerialThreadPool = new ThreadPoolExecutor(
                    1,
                    1,
                    0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread("SerialWorker") {
                                @Override
                                public void run() {
                                    // Unlike the other factories, this sets the fixed value 2
                                    // directly instead of a Process priority constant.
                                    Process.setThreadPriority(2);
                                    try {
                                        r.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "ThreadPool/" + getName() + " run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    },
                    new ThreadPoolExecutor.DiscardPolicy());

            sThreadPoolMap.put("serial", new WeakReference(sSerialThreadPool));
        }

        return sSerialThreadPool;
    }

    private static synchronized ThreadPoolExecutor getStatisticThreadPool() {
        if (sStatisticThreadPool == null) {
            // Same single-thread, in-order behavior as the serial pool, but it runs at background
            // priority and is a separate queue, so statistic tasks never wait behind serial ones.
            sStatisticThreadPool = new ThreadPoolExecutor(
                    1,1,
                    0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread("StatisticWorker") {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    try {
                                        r.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "ThreadPool/" + getName() + " run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    },
                    new ThreadPoolExecutor.DiscardPolicy());

            sThreadPoolMap.put("statistic", new WeakReference(sStatisticThreadPool));
        }

        return sStatisticThreadPool;
    }

    /**
     * 单线程池
     *
     * @param runnable
     */
    public static synchronized void statistic(Runnable runnable){
        // Submission shares the class lock with shutdown, so a task goes either to the old pool
        // before it is cleared or to a freshly built one.
        getStatisticThreadPool().execute(runnable);
    }

    /**
     * 单线程池
     *
     * @param runnable
     */
    public static synchronized void serial(Runnable runnable){
        getSerialThreadPool().execute(runnable);
    }

    /**
     * 延时任务线程池
     * @param runnable
     */
    public static synchronized void schedule(Runnable runnable, long delay) {
        // delay is in milliseconds; for example, 1500 runs the task no earlier than 1.5 s after
        // this call.
        getScheduledExecutorService().schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 多任务执行IO操作
     */
    public static synchronized void io(final Runnable runnable) {
        // defaultThreadFactory threads keep normal priority, so this wrapper lowers it at the
        // start of every task; the change persists on that thread.
        getIOThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        });
    }

    /**
     * CPU计算线程池
     */
    public static synchronized void computation(final Runnable runnable) {
        getComputationThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        });
    }

    /**
     * 主线程
     * @param runnable
     */
    public static void ui(Runnable runnable){
        // Returns without waiting; the task runs later on the main thread, in order with other
        // posted messages.
        sUIHandler.post(runnable);
    }

    /**
     * 主线程
     * @param runnable
     */
    public static void uiDelayed(Runnable runnable, long delay){
        // delay is in milliseconds and is counted from the time of the call.
        sUIHandler.postDelayed(runnable, delay);
    }

    /**
     * Interrupts running tasks and drops queued ones; the list of unrun tasks that shutdownNow
     * returns is ignored.
     */
    public static synchronized void shutdownNow() {
        if (sIOThreadPool != null){
            sIOThreadPool.shutdownNow();
            sIOThreadPool = null;
        }
        if (sComputationThreadPool != null) {
            sComputationThreadPool.shutdownNow();
            sComputationThreadPool = null;
        }
        if (sSerialThreadPool != null) {
            sSerialThreadPool.shutdownNow();
            sSerialThreadPool = null;
        }
        if (sScheduleThreadPool != null) {
            sScheduleThreadPool.shutdownNow();
            sScheduleThreadPool = null;
        }
        if (sStatisticThreadPool != null) {
            sStatisticThreadPool.shutdownNow();
            sStatisticThreadPool = null;
        }
    }

    /**
     * Queued and running tasks still finish on the old pools, but clearing the fields means later
     * submissions start new pools alongside them.
     */
    public static synchronized void shutdown() {
        if (sIOThreadPool != null) {
            sIOThreadPool.shutdown();
            sIOThreadPool = null;
        }
        if (sComputationThreadPool != null) {
            sComputationThreadPool.shutdown();
            sComputationThreadPool = null;
        }
        if (sSerialThreadPool != null) {
            sSerialThreadPool.shutdown();
            sSerialThreadPool = null;
        }
        if (sScheduleThreadPool != null) {
            sScheduleThreadPool.shutdown();
            sScheduleThreadPool = null;
        }
        if (sStatisticThreadPool != null) {
            sStatisticThreadPool.shutdown();
            sStatisticThreadPool = null;
        }
    }

    public static synchronized void showStatus(String tag) {
        // Runs under the class lock, so no getter can change the map while it is being iterated.
        Set<Map.Entry<String, WeakReference<ThreadPoolExecutor>>> entrySet = sThreadPoolMap.entrySet();
        for (Map.Entry<String, WeakReference<ThreadPoolExecutor>> entry: entrySet) {
            WeakReference<ThreadPoolExecutor> weakReference = entry.getValue();
            if (weakReference == null) {
                continue;
            }

            ThreadPoolExecutor pool = weakReference.get();
            // A cleared reference means the pool was collected after shutdown; it is skipped
            // instead of logged.
            if (pool == null) {
                continue;
            }

            logStatus(tag, entry.getKey(), pool);
        }
    }

    private static void logStatus(String tag, String key, ThreadPoolExecutor pool) {
        // These are momentary readings; the task counts from ThreadPoolExecutor are approximate
        // while tasks are running.
        int queueSize = pool.getQueue().size();
        int activeCount = pool.getActiveCount();
        long completedTaskCount = pool.getCompletedTaskCount();
        long totalTaskCount = pool.getTaskCount();
        Log.d(tag, String.format("ThreadPool/logStatus:threadpool(%s) queueSize(%s) activeCount(%s) completedTaskCount(%s) totalTaskCount(%s)", key, queueSize, activeCount, completedTaskCount, totalTaskCount));
    }
}
