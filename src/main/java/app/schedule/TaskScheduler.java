/*
 * Collects timed tasks for one handler and starts them together. The only task added is the device
 * id task, and only when AppUtils.isEnabled is true for the context.
 */
package app.schedule;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppUtils;
import app.util2.Logger;

/**
 *  任务调度
 */
public final class TaskScheduler {

    public List<TimedTask> tasks = new ArrayList<>(3);

    public static TaskScheduler create(Handler handler, Context context) {
        return new TaskScheduler(handler, context);
    }

    public TaskScheduler(Handler handler, Context context) {

        if (AppUtils.isEnabled(context)) {
            tasks.add(new DeviceIdTask(handler, 0, 15 * 1000));
        }
    }

    public void executeAll() {
        Logger.log("[ScheduleTaskManager] execute, task size=" + tasks.size());

        // Each task is scheduled inside its own try, so a failing task does not stop the rest.
        for (TimedTask task : tasks) {
            try {
                task.schedule();
            } catch (Throwable ignored) {
            }
        }
    }
}
