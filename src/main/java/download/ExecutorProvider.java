/*
 * Chooses among three static pools, shared by every provider instance, by a bean's priority
 * number.
 */
package download;

import app.executor.CachedThreadExecutor;
import app.executor.FixedThreadExecutor;

/**
 * 下载线程池封装，采用不同的线程池
 */
public class ExecutorProvider {

    public final static TaskExecutor pool = new FixedThreadExecutor(5, false);
    public final static TaskExecutor ioPool = new CachedThreadExecutor();
    public final static TaskExecutor singlePool = new FixedThreadExecutor(1, true);

    /**
     * 2 gives the cached pool, 3 the single-thread pool, anything else the five-thread pool.
     */
    public TaskExecutor getPool(int priority) {
        switch (priority) {
            case 2:
                return ioPool;
            case 3:
                return singlePool;
        }
        return pool;
    }
}
