package com.galtenor.kxqp.network.cathttp;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads that run the calls: execute blocks the caller until its task is done, enqueue does not.
 */
public class HttpThreadPool {

    private static final HttpThreadPool INSTANCE = new HttpThreadPool();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpThreadPool getInstance() {
        return INSTANCE;
    }

    public <T> T submit(Callable<T> task) throws ExecutionException, InterruptedException {
        return executor.submit(task).get();
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
