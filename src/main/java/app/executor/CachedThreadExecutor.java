/*
 * Wraps one cached thread pool as a TaskExecutor. The pool sits in a static field, so every
 * instance shares it, and execute passes commands straight to it.
 */
package app.executor;

import download.TaskExecutor;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class CachedThreadExecutor implements TaskExecutor{
    public static ThreadPoolExecutor cachedExecutor;
    public CachedThreadExecutor() {
        // Creates the shared pool before execute, which reads the static field without a null
        // check.
        getExecutor();
    }

    @Override
    public void post(Runnable task) {
        cachedExecutor.remove(task);
    }
    public ThreadPoolExecutor getExecutor(){
        if(cachedExecutor == null){
            cachedExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        }
        return cachedExecutor;
    }

    @Override
    public void execute(Runnable command) {
        cachedExecutor.execute(command);
    }

}
