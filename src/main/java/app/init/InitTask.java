package app.init;

/**
 * Each task names the executor that runs it; executeTasks dispatches on this value.
 */
public interface InitTask extends Runnable{
    /**
     * <pre>
     *  执行类别：
     *      * 0 - in-place，就地执行
     *      * 1 - io
     *      * 2 - serial
     *      * 3 - inflate
     *      * 4 - statistic
     * </pre>
     */
    int getExecType();
}
