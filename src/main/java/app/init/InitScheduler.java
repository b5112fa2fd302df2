/*
 * Orchestrates app startup work as lists of InitTask, grouped into core, delayed, main and idle
 * phases, and dispatches each task by its exec type either inline or onto ThreadPool queues. The
 * main and idle lists are built only once the service protocol has been accepted, and their flags
 * let each of those lists come back non-empty at most once per scheduler. initCore and initDelayed
 * are each guarded by their own flag. Idle tasks are deferred through the current thread's
 * MessageQueue idle handler, so scheduling must happen on a thread with a Looper. All state lives
 * in public fields of the one shared instance.
 */
package app.init;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.ArrayList;
import java.util.List;

import app.boot.ServiceProtocolHelper;

import app.init2.AdInitTask;
import app.init2.CheckVersionTask;
import app.init2.EmptyInitTask;
import app.init2.Init3rdSdkTask;
import app.init2.MainThreadInitTask;
import app.init2.PreloadSpTask;
import app.init2.PushOaidInitTask;
import app.init2.StatisticsInitTask;
import app.init2.TencentInitTask;
import app.init2.UmengInitTask;

public class InitScheduler {
    /**
     * Created eagerly at class load; getInstance returns this same object, and the phase flags
     * below are read and written without any locking.
     */
    public static InitScheduler instance = new InitScheduler();

    /**
     * coreInitDone and delayedInitDone make initCore and initDelayed run once. mainTasksAdded and
     * idleTasksAdded are set only when their list is actually built after acceptance, so calls
     * made before acceptance leave them false and a later call can still build the list.
     */
    public boolean coreInitDone = false;
    public boolean delayedInitDone = false;
    public boolean mainTasksAdded = false;
    public boolean idleTasksAdded = false;

    public static InitScheduler getInstance() {
        return instance;
    }

    /**
     * 空闲任务
     */
    private boolean runIdleTasks(final List<InitTask> delayedTaskList) {
        // Runs the captured idle list, then returns false so the MessageQueue drops this
        // IdleHandler after one call instead of invoking it on every idle.
        executeTasks(delayedTaskList);
        //用完即毁,不需要长期存在
        return false;
    }

    //依赖缓存的服务条款信息
    public final List<InitTask> getMainTasks(Context context) {
        List<InitTask> taskList = new ArrayList<>();
        // Example: a first call before acceptance returns an empty list and leaves mainTasksAdded
        // false. A later call after acceptance returns the four SDK tasks and sets the flag, and
        // every call after that returns empty again.
        if (!mainTasksAdded) {
            if (ServiceProtocolHelper.Companion.isServiceProtocolAccepted(context)) {
                mainTasksAdded = true;
                taskList.add(new Init3rdSdkTask(context));
                taskList.add(new UmengInitTask(context));
                taskList.add(new StatisticsInitTask(context));
                taskList.add(new PushOaidInitTask(context));

                // The same list is also given to AppInitTasks.runInitTasks with the application
                // context before it is returned to the caller.
                AppInitTasks.runInitTasks((Application) context.getApplicationContext(), taskList);
            }
        }
        return taskList;
    }

    public final List<InitTask> getCoreTasks(Context context) {
        List<InitTask> taskList = new ArrayList<>();

        // The core list is rebuilt on every call with no protocol check; only initCore's flag
        // keeps it from being executed twice.
        taskList.add(new AdInitTask(context));
        taskList.add(new PreloadSpTask(context));

        taskList.add(new EmptyInitTask(context));
        return taskList;
    }

    public final List<InitTask> getDelayedTasks(Context context) {
        List<InitTask> taskList = new ArrayList<>();
        taskList.add(new CheckVersionTask(context));
        // Calling getMainTasks here consumes mainTasksAdded, so a later initMainProcess gets an
        // empty main list. The resulting order is CheckVersionTask, then the main tasks if any,
        // then MainThreadInitTask.
        List<InitTask> mainTasks = getMainTasks(context);
        if (mainTasks.size() > 0) {
            taskList.addAll(mainTasks);
        }
        taskList.add(new MainThreadInitTask(context));
        return taskList;
    }

    public final List<InitTask> getIdleTasks(Context context) {
        List<InitTask> taskList = new ArrayList<>();
        if (!idleTasksAdded) {
            if (ServiceProtocolHelper.Companion.isServiceProtocolAccepted(context)) {
                idleTasksAdded = true;
                taskList.add(new TencentInitTask(context));
            }
        }
        return taskList;
    }

    public void initMainProcess(Context context) {
        List<InitTask> mainTasks = getMainTasks(context);
        if (mainTasks.size() > 0) {
            executeTasks(mainTasks);
        }
        scheduleIdleTasks(context);
    }

    public void initCore(Context context) {
        if (coreInitDone) return;
        coreInitDone = true;
        executeTasks(getCoreTasks(context));
    }

    public void initDelayed(Context context) {
        if (delayedInitDone) return;
        delayedInitDone = true;
        List<InitTask> taskList = getDelayedTasks(context);
        executeTasks(taskList);
        scheduleIdleTasks(context);
    }

    public final void scheduleIdleTasks(Context context) {
        // Returns with nothing registered when the idle list is empty, that is before acceptance
        // or once idleTasksAdded is already set.
        List<InitTask> idleTasks = getIdleTasks(context);
        if (idleTasks.size() == 0) {
            return;
        }
        // 当前线程空闲后执行
        Looper.myQueue().addIdleHandler(() -> runIdleTasks(idleTasks));
    }

    public final void executeTasks(List<InitTask> taskList) {
        // A null list is ignored, and null entries are skipped one by one below.
        if (taskList == null) {
            return;
        }

        for (InitTask task : taskList) {
            if (task == null) {
                continue;
            }
            // Type 0 runs synchronously on the caller's thread, and types 1 to 4 go to the
            // matching ThreadPool queue. Any other value falls into the empty default, so this
            // method does not run that task.
            switch (task.getExecType()) {
                case 0:
                    //就地执行
                    task.run();
                    break;
                case 1:
                    ThreadPool.io(task);
                    break;
                case 2:
                    ThreadPool.serial(task);
                    break;
                case 3:
                    ThreadPool.inflate(task);
                    break;
                case 4:
                    ThreadPool.statistic(task);
                    break;
                default:
            }
        }
    }

    public void releaseResources() {
        AdInitTask.awaitInit();
    }
}
