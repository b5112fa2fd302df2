/*
 * Wraps a fixed-size thread pool as a TaskExecutor. The pool size is chosen once in the
 * constructor, and execute passes commands to the pool built from it.
 */
package app.executor;

import download.TaskExecutor;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class FixedThreadExecutor implements TaskExecutor{
    /**
     * Fixed thread size.
     */
    public int poolSize;
    public ThreadPoolExecutor fixedExecutor;

    public FixedThreadExecutor(int maxPoolSize, boolean exact){
        poolSize = maxPoolSize;
        // When exact is false, the size is at least the processor count. For example, maxPoolSize
        // 2 on an 8-core device gives 8 threads. When exact is true, maxPoolSize is used as given.
        if(!exact){
            int temp = Runtime.getRuntime().availableProcessors();
            if(temp > maxPoolSize)
                poolSize = temp;
        }
        getExecutor();
    }

    @Override
    public void post(Runnable task) {
        fixedExecutor.remove(task);
    }

    public ThreadPoolExecutor getExecutor() {
        if(fixedExecutor == null){
            fixedExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(poolSize);
        }
        return fixedExecutor;
    }

    @Override
    public void execute(Runnable command) {
        fixedExecutor.execute(command);
    }


}
