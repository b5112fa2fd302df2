package download;

/**
 * 任务执行
 */
public interface TaskExecutor {
    /**
     * 执行任务
     *
     * @param task 任务线程
     */
    void execute(Runnable task);

    /**
     * 交由线程池处理已取消的任务
     *
     * @param task 任务线程
     */
    void post(Runnable task);
}
