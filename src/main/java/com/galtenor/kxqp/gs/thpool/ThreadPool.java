/*
 * Routes Runnables to lazily created, process-wide executors chosen by kind of work, and posts
 * Runnables to the Android main thread through a Handler bound to the main Looper. Each getter
 * builds its executor once with double-checked locking on the class monitor and registers a weak
 * reference under a fixed string key in a shared map, which showStatus walks to log queue and task
 * counts. shutdown and shutdownNow stop the IO, computation, serial, schedule, statistic and queue
 * pools and null their fields, so the next submission of that kind builds a fresh executor. The
 * inflate pool is stopped only by shutdownInflateThreadNow. Every ThreadPoolExecutor here uses
 * DiscardPolicy, so a rejected task is dropped silently instead of throwing.
 */
package com.galtenor.kxqp.gs.thpool;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 自定义的线程池。
 */
public class ThreadPool {
    private static final String TAG = "ThreadPool";
    /**
     * Volatile so the unlocked first null check in each getter sees a fully constructed executor;
     * each field stays null until first use and is set back to null by the shutdown methods.
     */
    private static volatile ThreadPoolExecutor sIOThreadPool;
    private static volatile ThreadPoolExecutor sComputationThreadPool;
    private static volatile ThreadPoolExecutor sSerialThreadPool;
    private static volatile ScheduledThreadPoolExecutor sScheduleThreadPool;
    private static volatile ThreadPoolExecutor sStatisticThreadPool;
    private static volatile ThreadPoolExecutor sQueueThreadPool;
    private static volatile ThreadPoolExecutor sInflateThreadPool;
    /**
     * Holds at most seven entries, because each getter overwrites its own fixed key when it
     * re-creates a pool. Weak values mean the registry alone does not keep a discarded executor
     * alive. The HashMap is only touched while holding the ThreadPool.class lock, in the getters
     * and in showStatus.
     */
    private static Map<String, WeakReference<ThreadPoolExecutor>> sThreadPoolMap = new HashMap<>();

    /**
     * Plain Handler subclass with no extra behaviour; it only binds to the given Looper.
     */
    public static class UiHandler extends Handler {
        public UiHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Created at class initialisation on the main Looper, so mainThread* callbacks run on the UI
     * thread whichever thread posts them.
     */
    private static UiHandler sUIHandler = new UiHandler(Looper.getMainLooper());

    /**
     * Synchronized on the class, the same monitor the getters lock, so it can be called from any
     * thread. The wrapper sets background priority before each task, so a task that changed its
     * reused worker's priority does not pass that change to the next task.
     */
    public static synchronized void io(final Runnable runnable) {
        getIOThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        });
    }

    /**
     * Same wrapping as io, but tasks go to the fixed-size pool. There they queue once every worker
     * is busy, rather than spawning new threads.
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
     * delay is in milliseconds. Tasks run on the scheduler's single default-factory thread, so
     * unlike the other pools they get no custom name, no background priority and no logging
     * wrapper.
     */
    public static synchronized void schedule(Runnable runnable, long delay) {
        getScheduledExecutorService().schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * One worker with an unbounded FIFO queue, so tasks run one at a time in submission order.
     */
    public static synchronized void serial(Runnable runnable) {
        getSerialThreadPool().execute(runnable);
    }

    /**
     * Configured like serial but backed by its own thread, so its ordering is independent of the
     * serial queue and one queue's slow task never delays the other.
     */
    public static synchronized void queue(Runnable runnable) {
        getQueueThreadPool().execute(runnable);
    }

    public static synchronized void statistic(Runnable runnable) {
        getStatisticThreadPool().execute(runnable);
    }

    /**
     * Runs on the single inflate worker, which keeps default priority and survives shutdown and
     * shutdownNow.
     */
    public static synchronized void inflate(Runnable runnable) {
        getInflateThreadPool().execute(runnable);
    }

    /**
     * Not synchronized: posting goes straight to the main Looper's message queue, which accepts
     * posts from any thread.
     */
    public static void mainThread(Runnable runnable) {
        sUIHandler.post(runnable);
    }

    /**
     * Runs the task before messages already waiting on the main thread.
     */
    public static void mainThreadFront(Runnable runnable) {
        sUIHandler.postAtFrontOfQueue(runnable);
    }

    /**
     * delay is in milliseconds before the task runs on the main thread.
     */
    public static void mainThreadDelayed(Runnable runnable, long delay) {
        sUIHandler.postDelayed(runnable, delay);
    }

    /**
     * The task waits behind everything already queued on the serial worker, then is handed to the
     * IO pool so its own run does not hold up later serial tasks. Example: with serial tasks A and
     * B queued, ioAfterSerial(C) dispatches C only after A and B finish, and C may then run
     * alongside task D queued after it.
     */
    public static void ioAfterSerial(final Runnable runnable) {
        serial(new Runnable() {
            @Override
            public void run() {
                io(runnable);
            }
        });
    }

    /**
     * Orderly stop: each executor finishes its running and queued tasks but accepts no new ones.
     * Nulling the field makes the next io/serial/etc. call build a new pool rather than hit the
     * stopped one. The inflate pool and posts to the main thread are left alone.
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
        if (sQueueThreadPool != null) {
            sQueueThreadPool.shutdown();
            sQueueThreadPool = null;
        }
    }

    public static synchronized void shutdownNow() {
        // A null token removes every pending callback and message on this handler, including
        // delayed ones.
        sUIHandler.removeCallbacksAndMessages(null);
        // shutdownNow interrupts running workers and drops queued tasks; the lists of dropped
        // tasks it returns are ignored.
        try {
            if (sIOThreadPool != null) {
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
            if (sQueueThreadPool != null) {
                sQueueThreadPool.shutdownNow();
                sQueueThreadPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Separate from shutdownNow, so the inflate worker can be stopped on its own without touching
     * the other pools.
     */
    public static synchronized void shutdownInflateThreadNow() {
        try {
            if (sInflateThreadPool != null) {
                sInflateThreadPool.shutdownNow();
                sInflateThreadPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Core size 0, unbounded max and a fair SynchronousQueue: each submission is handed to an idle
     * worker or starts a new thread, and idle threads exit after 1 second. Example: three tasks
     * submitted at once with no idle worker start three threads; a second after they finish, all
     * three are gone. With no queue capacity, a burst of tasks can create a matching number of
     * threads.
     */
    private static ThreadPoolExecutor getIOThreadPool() {
        if (sIOThreadPool == null) {
            synchronized (ThreadPool.class) {
                if (sIOThreadPool == null) {
                    int processors = Runtime.getRuntime().availableProcessors();

                    StringBuilder sb = new StringBuilder();
                    sb.append(".....processors.").append(processors)
                            .append(" core.").append(0)
                            .append(" max.").append(Integer.MAX_VALUE)
                            .append(" queue.").append(Integer.MAX_VALUE);
                    sIOThreadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                            1, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(true),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(final Runnable runnable) {
                                    return new Thread("IOThreadPool") {
                                        @Override
                                        public void run() {
                                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                            try {
                                                runnable.run();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.e(TAG, "ThreadPool/IOThreadPool run:" + e.toString());
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    };
                                }
                            },
                            new ThreadPoolExecutor.DiscardPolicy());
                    sThreadPoolMap.put("io", new WeakReference<>(sIOThreadPool));
                }
            }
        }
        return sIOThreadPool;
    }

    /**
     * Fixed pool of one thread per available processor, backed by an effectively unbounded deque.
     * Extra tasks wait rather than starting threads. Example: on 8 processors, 20 simultaneous
     * tasks run 8 at once while 12 queue. Because core equals max, the 5-second keep-alive does
     * not shrink the pool.
     */
    private static ThreadPoolExecutor getComputationThreadPool() {
        if (sComputationThreadPool == null) {
            synchronized (ThreadPool.class) {
                if (sComputationThreadPool == null) {
                    int processors = Runtime.getRuntime().availableProcessors();

                    StringBuilder sb = new StringBuilder();
                    sb.append(".....processors.").append(processors)
                            .append(" core.").append(processors)
                            .append(" max.").append(processors)
                            .append(" queue.").append(Integer.MAX_VALUE);
                    sComputationThreadPool = new ThreadPoolExecutor(processors, processors,
                            5, TimeUnit.SECONDS,
                            new LinkedBlockingDeque<Runnable>(Integer.MAX_VALUE),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(final Runnable runnable) {
                                    return new Thread("ComputationThreadPool") {
                                        @Override
                                        public void run() {
                                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                            try {
                                                runnable.run();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.e(TAG, "ThreadPool/ComputationThreadPool run:" + e.toString());
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    };
                                }
                            }
                            ,new ThreadPoolExecutor.DiscardPolicy());
                    sThreadPoolMap.put("computation", new WeakReference<>(sComputationThreadPool));
                }
            }
        }
        return sComputationThreadPool;
    }

    /**
     * Public so callers can use the executor directly, for example to submit and get a Future,
     * while sharing the same single serial worker.
     */
    public static ThreadPoolExecutor getSerialThreadPool() {
        if (sSerialThreadPool == null) {
            synchronized (ThreadPool.class) {
                if (sSerialThreadPool == null) {
                    sSerialThreadPool = new ThreadPoolExecutor(1, 1,
                            1000, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(final Runnable runnable) {
                                    return new Thread("SerialWorker") {
                                        @Override
                                        public void run() {
                                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                            try {
                                                runnable.run();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.e(TAG, "ThreadPool/SerialWorker run:" + e.toString());
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    };
                                }
                            },
                            new ThreadPoolExecutor.DiscardPolicy());
                    sThreadPoolMap.put("serial", new WeakReference<>(sSerialThreadPool));
                }
            }
        }
        return sSerialThreadPool;
    }

    /**
     * Same single-worker, unbounded-queue setup as the serial pool, registered under "queue".
     */
    public static ThreadPoolExecutor getQueueThreadPool() {
        if (sQueueThreadPool == null) {
            synchronized (ThreadPool.class) {
                if (sQueueThreadPool == null) {
                    sQueueThreadPool = new ThreadPoolExecutor(1, 1,
                            1000, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(final Runnable runnable) {
                                    return new Thread("QueueWorker") {
                                        @Override
                                        public void run() {
                                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                            try {
                                                runnable.run();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.e(TAG, "ThreadPool/QueueWorker run:" + e.toString());
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    };
                                }
                            },
                            new ThreadPoolExecutor.DiscardPolicy());
                    sThreadPoolMap.put("queue", new WeakReference<>(sQueueThreadPool));
                }
            }
        }
        return sQueueThreadPool;
    }

    /**
     * A single core thread serves every delayed task, so a long-running task postpones any others
     * whose delay has already elapsed.
     */
    private static ScheduledExecutorService getScheduledExecutorService() {
        if (sScheduleThreadPool == null) {
            synchronized (ThreadPool.class) {
                if (sScheduleThreadPool == null) {
                    sScheduleThreadPool = new ScheduledThreadPoolExecutor(1);
                    sThreadPoolMap.put("schedule", new WeakReference<>(sScheduleThreadPool));
                }
            }
        }
        return sScheduleThreadPool;
    }

    /**
     * The keep-alive of 0 does not retire the single core thread, because core threads are not
     * timed out unless allowCoreThreadTimeOut is enabled.
     */
    private static ThreadPoolExecutor getStatisticThreadPool() {
        if (sStatisticThreadPool == null) {
            synchronized (ThreadPool.class) {
                if (sStatisticThreadPool == null) {
                    sStatisticThreadPool = new ThreadPoolExecutor(1, 1,
                            0, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(final Runnable runnable) {
                                    return new Thread("StatisticWorker") {
                                        @Override
                                        public void run() {
                                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                            try {
                                                runnable.run();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.e(TAG, "ThreadPool/StatisticWorker run:" + e.toString());
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    };
                                }
                            },
                            new ThreadPoolExecutor.DiscardPolicy());
                    sThreadPoolMap.put("statistic", new WeakReference<>(sStatisticThreadPool));
                }
            }
        }
        return sStatisticThreadPool;
    }

    /**
     * Unlike the other named workers, this thread sets default rather than background priority.
     */
    private static ThreadPoolExecutor getInflateThreadPool() {
        if (sInflateThreadPool == null) {
            synchronized (ThreadPool.class) {
                if (sInflateThreadPool == null) {
                    sInflateThreadPool = new ThreadPoolExecutor(1, 1,
                            1000, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(final Runnable runnable) {
                                    return new Thread("InflateWorker") {
                                        @Override
                                        public void run() {
                                            // Set at thread start only, since inflate does not
                                            // wrap each task the way io and computation do.
                                            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                                            try {
                                                runnable.run();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.e(TAG, "ThreadPool/InflateWorker run:" + e.toString());
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    };
                                }
                            },
                            new ThreadPoolExecutor.DiscardPolicy());
                    sThreadPoolMap.put("inflate", new WeakReference<>(sInflateThreadPool));
                }
            }
        }
        return sInflateThreadPool;
    }

    /**
     * Logs one line per registry entry whose executor is still reachable. A pool that was shut
     * down and not re-created keeps its entry, so it is still logged until garbage collection
     * clears the weak reference. The class lock guards the HashMap against a getter adding an
     * entry mid-iteration.
     */
    public static void showStatus(String reason) {
        synchronized (ThreadPool.class) {
            for (Map.Entry<String, WeakReference<ThreadPoolExecutor>> entry : sThreadPoolMap.entrySet()) {
                WeakReference<ThreadPoolExecutor> weakRef = entry.getValue();
                if (weakRef != null) {
                    ThreadPoolExecutor threadPoolExecutor = weakRef.get();
                    if (threadPoolExecutor != null) {
                        logStatus(reason, entry.getKey(), threadPoolExecutor);
                    }
                }
            }
        }
    }

    /**
     * The counts are snapshots read one after another from a live executor, so they need not add
     * up exactly. Example: totalTaskCount 10 and completedTaskCount 7 with activeCount 2 and
     * queueSize 1. For the schedule pool, queueSize also counts delayed tasks that are not yet
     * due.
     */
    private static void logStatus(String reason, String type, ThreadPoolExecutor threadPoolExecutor) {
        int queueSize = threadPoolExecutor.getQueue().size();
        int activeCount = threadPoolExecutor.getActiveCount();
        long completedTaskCount = threadPoolExecutor.getCompletedTaskCount();
        long taskCount = threadPoolExecutor.getTaskCount();
        Log.i(TAG, reason + " " + String.format("ThreadPool/logStatus:threadpool(%s) queueSize(%s) activeCount(%s) completedTaskCount(%s) totalTaskCount(%s)",
                type,
                queueSize,
                activeCount,
                completedTaskCount,
                taskCount));
    }
}
