/*
 * Runs on ThreadPool.io from MainActivity's background checks and syncs the real-name state
 * through the RealNameRepository instance, using the activity's context.
 */
package com.galtenor.kxqp.ui;

import app.repository.RealNameRepository;

public class PostCreateTask implements Runnable {
    public final MainActivity mainActivity;

    public PostCreateTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        RealNameRepository.Companion.getInstance().syncRealNameState(mainActivity.context);
    }
}
