/*
 * Wraps a stored `Runnable` and an optional completion callback as a single `Runnable` for an
 * executor.
 */
package com.galtenor.staticslio;

public class ExecuterAsyncTask implements Runnable {
    private Runnable mRunnable;
    private AsyncCallBack mCallBack;

    @Override
    public void run() {
        // `onFinish` runs only after the task returns normally; if the task throws, the callback
        // is skipped.
        if(mRunnable != null) {
            mRunnable.run();
        }
        if(mCallBack != null) {
            mCallBack.onFinish();
        }
    }

    public void addTask(Runnable runnable) {
        // Each call replaces the earlier task.
        mRunnable = runnable;
    }
    public void addCallBack(AsyncCallBack callBack) {
        mCallBack = callBack;
    }
    public static interface AsyncCallBack {
        public void onFinish();
    }
}
