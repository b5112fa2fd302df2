/*
 * Runs multi-block file downloads. start registers a DownBean under its identification and
 * launches one DownloadTask per unfinished block on the pool chosen by the bean's priority. Each
 * task connects through a handle, writes its range into the bean's temp file and records its
 * position in startPos. When the last task of a bean leaves bean.tasks it calls dispatch, which
 * tallies the blocks with compareBlock to set state 1 (in progress) or 4 (all blocks finished), or
 * to report an error; a state-4 bean goes through verifyAndFinish, which runs the registered
 * checker, renames the temp file and unregisters the bean. The tasks map is shared by start,
 * pause, resume, removeTask and stopAll, and pause leaves the bean registered with state 2 so
 * resume can start it again.
 */
package download;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import app.download3.DownBean;
import app.download3.HttpConnector;
import app.download3.RetryDecorator;
import util.IoUtils;
import common.DbHelper;
import check.Module;
import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 下载器
 */
public class DownloadManager2 extends Binder {

    /**
     * Registered beans keyed by getIdentification(); a bean stays here while paused so resume and
     * getStatus can find it, and leaves only through detachTask or stopAll.
     */
    public final Hashtable<String, DownBean> tasks = new Hashtable<>();

    /**
     * Minimum gap in milliseconds between periodic saves and progress callbacks in writeToFile,
     * since it is compared with differences of System.currentTimeMillis.
     */
    public long interval = 60L;

    public RetryDecorator notifier = new RetryDecorator(this);

    /**
     * File checkers keyed by the check-method string in a bean's downInfo; verifyAndFinish skips
     * checking when no entry matches, and a later put with the same key replaces the earlier
     * checker.
     */
    public final HashMap<String, TaskChecker> checkers = new HashMap<>();

    public ExecutorProvider executors = new ExecutorProvider();

    /**
     * Held for the whole of start, so two starts of the same bean cannot both pass shouldStart:
     * the second sees the first already registered with state 1 and is refused.
     */
    public Object lock = new Object();

    public Context context;

    public DownloadManager2(Context context) {
        this.context = context;
        // Registers the Module checker under the method name it reports.
        Module module = new Module();
        checkers.put(module.getCheckMethod(), module);
    }

    /**
     * Called by a block task that was the last one left on its bean; restart is true when that
     * task ended without being cancelled.
     */
    public static void finishTask(DownloadManager2 manager, DownBean bean, boolean restart) {
        manager.dispatch(bean, restart);
    }

    public static TaskExecutor executorOf(DownloadManager2 manager, DownBean bean) {
        return manager.executorFor(bean);
    }

    public long getInterval() {
        return interval;
    }

    public TaskExecutor getExecutor(int priority) {
        return this.executors.getPool(priority);
    }

    /**
     * 仅是否有线程在运行的状态
     *
     * @return true执行中
     */
    public boolean hasActiveTasks() {
        if (tasks.isEmpty()) {
            return false;
        }
        // Busy means any registered bean still holds at least one block task; tasks remove
        // themselves from bean.tasks when they finish or are cancelled.
        for (DownBean bean : tasks.values()) {
            if (!bean.tasks.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true主线程
     */
    public boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public final TaskExecutor executorFor(DownBean bean) {
        return getExecutor(bean.downInfo.priority);
    }

    /**
     * 检查是否可以开始下载
     *
     * @param bean {@link DownBean} 下载对象
     * @return false后续流程走不下去
     */
    public boolean shouldStart(DownBean bean) {
        // A bean already registered under the same identification blocks a new start unless its
        // state is 2, the state pause sets, so resume can restart a paused bean while a second
        // start of a running one is refused and reported through onStateChanged.
        DownBean running = tasks.get(bean.getIdentification());
        // 已有数据在下载中或数据无效，通知用户
        if (!bean.isValid()
                || (running != null && running.downInfo.downloadState != 2)) {
            notifier.onStateChanged(bean, running);
            return false;
        }
        return true;
    }

    /**
     * 重命名文件等
     *
     * @param bean {@link DownBean} 下载对象
     */
    public void verifyAndFinish(DownBean bean) {
        boolean allowFinish = true;
        // Prefers the temp file and falls back to the final path when no temp file exists.
        String file = bean.getTempPath();
        if (!new File(file).exists()) {
            file = bean.downInfo.filePath;
        }
        TaskChecker checker = checkers.get(bean.downInfo.checkMethod);
        if (checker != null) {
            // Without a checker for the bean's method the file is accepted as it is.
            allowFinish = checker.check(bean, file);
        }
        if (allowFinish) {
            new File(file).renameTo(new File(bean.downInfo.filePath));
        }
        // Must come after the rename: removeTask deletes the temp file and the database row, so an
        // accepted download survives under its final name while a rejected temp file is deleted
        // here.
        removeTask(bean.getIdentification());
        if (allowFinish) {
            notifier.onComplete(bean);
        } else {
            // Code 31 carries the expected checkData, so the error listener sees what the file
            // failed to match.
            setError(bean, 31, "need checkData " + bean.downInfo.checkData);
            notifier.onError(this, bean);
        }
    }

    public void start(DownBean bean) {
        synchronized (lock) {
            // 正常状态检查
            if (!shouldStart(bean)) {
                return;
            }
            // 需要重置
            if (bean.isNeedReset()) {
                DbHelper.getInstance(context).reset(bean);
            }
            tasks.put(bean.getIdentification(), bean);
            // A resumed bean leaves state 2 here, so the tasks created below are not cancelled by
            // the pause check in run().
            bean.downInfo.downloadState = 1;
            notifier.onStart(bean);

            final int THREAD_NUMBER = bean.threadNum;
            // 创建各块的下载任务
            if (bean.downInfo.downloadState == 1) {
                for (int i = 0; i < THREAD_NUMBER; i++) {
                    DownloadTask task = bean.tasks.get(i);
                    // 文件剩余块key不存在||忽略大小
                    if (bean.compareBlock(i) >= 0 && !bean.ignoreSize) {
                        continue;
                    }
                    // A live task for this index is left running; a cancelled one that has not yet
                    // removed itself is replaced.
                    if (task != null && !task.cancelled) {
                        new StringBuilder()
                                .append("already task exec: ")
                                .append(task)
                                .append("\t").append(i);
                        continue;
                    }
                    DownloadTask downLoadTask = createTask(bean, i);
                    executorFor(bean).execute(downLoadTask);
                    bean.tasks.put(i, downLoadTask);
                }
            }
            // With ignoreSize the tally waits until the last task calls finishTask; otherwise
            // dispatch runs now, which completes a bean whose blocks were all already downloaded.
            if (!bean.ignoreSize) {
                dispatch(bean, false);
            }
        }
    }

    public DownloadTask createTask(DownBean bean, int index) {
        // IgnoreNetworkHandle requests the whole resource first to learn its size; NetworkHandle
        // requests only the block's byte range.
        if (bean.ignoreSize) {
            return new DownloadTask(new IgnoreNetworkHandle(), bean, index);
        } else {
            return new DownloadTask(new NetworkHandle(), bean, index);
        }
    }

    /**
     * 执行任务
     *
     * @param bean         下载对象
     * @param restart      为 true 时检查长度异常
     */
    public final void dispatch(DownBean bean, boolean restart) {
        // Only states 0 and 1 are re-evaluated. Each block counts as finished at 0, in progress
        // when negative, and longer than its range when positive, which stops the tally. With
        // three blocks giving 0, 0 and -200, finishCount is 2 and processCount 1, so the state
        // stays 1; with 0, 0, 0 it becomes 4.
        if (bean.downInfo.downloadState == 1
                || bean.downInfo.downloadState == 0) {
            int finishCount = 0;
            int processCount = 0;
            boolean lengthError = false;
            for (int i = 0; i < bean.threadNum; i++) {
                int result = bean.compareBlock(i);
                if (result == 0) {
                    finishCount++;
                } else if (result < 0) {
                    processCount++;
                } else if (result > 0) {
                    lengthError = true;
                    break;
                }
            }
            if (lengthError) {
                // Code 32 is only appended to the bean's errors; this method itself does not
                // change the state for it.
                setError(bean, 32, null);
            } else if (finishCount == bean.threadNum) {
                bean.downInfo.downloadState = 4;
            } else if (processCount > 0) {
                bean.downInfo.downloadState = 1;
            }
        }
        switch (bean.downInfo.downloadState) {
            case 1:
                // restart is true only when the last block task ended uncancelled; a bean still
                // counted as in progress with no task left and data in block 0 cannot advance any
                // further, so it is reported as a length error.
                if (restart && bean.tasks.isEmpty() && bean.startPos[0] > 0) {
                    // 无任务且已下载数据大于 0 时长度异常
                    setError(bean, 32,
                            "length is error!");
                    notifier.onError(this, bean);
                }
                break;
            case 3:
                notifier.onError(this, bean);
                break;
            case 4:
                // verifyAndFinish touches files, checkers and the database, so from the main
                // thread it is moved to the bean's pool; on a block task's thread it runs inline.
                if (isMainThread()) {
                    executorFor(bean).execute(new Runnable() {
                        @Override
                        public void run() {
                            verifyAndFinish(bean);
                        }
                    });
                } else {
                    verifyAndFinish(bean);
                }
                break;
        }
    }

    public HashMap<String, TaskChecker> getCheckers() {
        return checkers;
    }

    public Map<String, DownBean> getTasks() {
        return tasks;
    }

    /**
     * 获取下载状态
     *
     * @param key path or url
     * @return 0未下载 || 下载状态
     */
    public int getStatus(String key) {
        // Keys are identifications, as used by start; the 0 returned for an unknown key is the
        // same value as a registered bean in state 0.
        DownBean task = tasks.get(key);
        if (task == null) {
            return 0;
        }
        return task.downInfo.downloadState;
    }

    public void stopAll() {
        // Keys are copied first because detachTask removes entries from tasks while this loop
        // runs.
        Set<String> keys = new HashSet<>(this.tasks.keySet());
        for (String key : keys) {
            detachTask(tasks.get(key));
        }
        this.context = null;
        this.tasks.clear();
    }

    public void pause(String key) {
        DownBean downBean = tasks.get(key);
        if (downBean != null) {
            // A bean in state 4 keeps its state and tasks, yet onPause is still sent for any
            // registered bean.
            if (downBean.downInfo.downloadState != 4) {
                downBean.downInfo.downloadState = 2;
                // The bean stays in tasks so resume(key) can restart it; running tasks see
                // cancelled and stop after their current buffer.
                cancelTasks(downBean);
            }
            notifier.onPause(downBean);
        }
    }

    /**
     * 取消下载后删除相关文件
     *
     * @param identification {@link DownBean#getIdentification()}
     */
    public void removeTask(String identification) {
        DownBean bean = tasks.get(identification);
        if (bean != null) {
            bean.pending = true;
            detachTask(bean);
            // Deletes the database row by final file path and then the temp file; the final file
            // is left alone, which is how verifyAndFinish keeps an accepted download.
            DbHelper.getInstance(context).delete(bean.downInfo.filePath);
            try {
                new File(bean.getTempPath()).delete();
            } catch (Exception e) {
                Log.e("DownManager", "remove: " + e);
            }
        }
    }

    /**
     * Cancels before unregistering so no task keeps running for a bean that is no longer listed;
     * returns the argument, null included.
     */
    public final DownBean detachTask(DownBean downBean) {
        if (downBean != null) {
            cancelTasks(downBean);
            tasks.remove(downBean.getIdentification());
        }
        return downBean;
    }

    /**
     * 取消任务
     *
     * @param downBean {@link DownBean}
     */
    public final void cancelTasks(DownBean downBean) {
        if (downBean != null) {
            Set<Integer> integers = downBean.tasks.keySet();
            // Snapshot of the indices, because each cancel() removes its own entry from
            // downBean.tasks during this loop.
            CopyOnWriteArraySet<Integer> set = new CopyOnWriteArraySet<>(integers);
            new StringBuilder()
                    .append("removeTasks: ").append(downBean)
                    .append("\n").append(set);
            for (Integer index : set) {
                DownloadTask downloadTask = downBean.tasks.get(index);
                new StringBuilder().append("removeTasks: ").
                        append(downloadTask);
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
            }
        }
        // Checked even when downBean is null; release is called only once no registered bean holds
        // a task.
        if (!hasActiveTasks()) {
            notifier.release();
        }
    }

    public void setError(DownBean downBean, int processCode, String txt) {
        // Only appends to the bean's error list; callers decide whether to also call onError.
        downBean.addError(processCode, txt);
    }

    public void setNotifier(RetryDecorator decorator) {
        // A null decorator keeps the current notifier, so this method never sets notifier to null.
        if (decorator != null) {
            this.notifier = decorator;
        }
    }

    /**
     * 继续下载
     *
     * @param key path or url
     */
    public void resume(String key) {
        DownBean downBean = tasks.get(key);
        if (downBean != null) {
            // start refuses the bean unless it is valid and paused (state 2), so resuming a
            // running download only triggers onStateChanged.
            start(downBean);
        }
    }

    /**
     * 网络连接状态
     */
    public abstract static class BaseHandle {
        /**
         * Position in the temp file for the next byte of this block; connect sets it from startPos
         * and writeToFile advances it after each write.
         */
        public long offset = 0L;

        public long getOffset() {
            return offset;
        }

        public void setOffset(long offset) {
            this.offset = offset;
        }

        public abstract void close();

        public abstract boolean connect(DownBean bean, int index);

        public abstract String getErrorMessage();

        public abstract int read(byte[] buffer) throws IOException;
    }

    /**
     * 连接状态处理
     */
    public class NetworkHandle extends BaseHandle {
        public HttpURLConnection connection = null;
        public InputStream inputStream = null;
        public String errorMessage = "";

        @Override
        public void close() {
            // The stream is closed only when a connection was opened.
            if (connection != null) {
                connection.disconnect();
                IoUtils.closeQuietly(inputStream);
            }
        }

        @Override
        public boolean connect(DownBean downBean, int i) {
            boolean connected = false;
            try {
                // The range runs from the block's saved position to its inclusive end: startPos
                // 1000 and endPos 1999 give bytes=1000-1999, which is 1000 bytes.
                setOffset(downBean.startPos[i]);
                HttpConnector httpConnector = new HttpConnector();
                StringBuilder sb = new StringBuilder();
                sb.append("bytes=");
                sb.append(getOffset());
                sb.append("-");
                sb.append(downBean.endPos[i]);
                connection = httpConnector.openConnectionDefault(downBean.downInfo.downloadUrl, "GET", sb.toString());
                int responseCode = connection.getResponseCode();
                // 206 means the range was honoured; 200 returns the whole body from byte 0,
                // accepted only when the block also starts at 0, since otherwise the bytes would
                // land at the wrong file position.
                if (responseCode == HttpURLConnection.HTTP_PARTIAL || (responseCode == HttpURLConnection.HTTP_OK && getOffset() == 0)) {
                    connected = true;
                    inputStream = connection.getInputStream();
                } else {
                    errorMessage = String.format("getResponseCode %s", responseCode);
                }
            } catch (Exception e) {
                this.errorMessage = String.format("%s", e);
            }
            return connected;
        }

        @Override
        public String getErrorMessage() {
            return this.errorMessage;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            return inputStream.read(buffer);
        }
    }

    /**
     * 连接状态处理，请求全部资源
     */
    public class IgnoreNetworkHandle extends NetworkHandle {
        @Override
        public boolean connect(DownBean bean, int index) {
            boolean connected = false;
            try {
                // The whole resource is requested, so this block restarts at position 0.
                setOffset(0);
                bean.startPos[index] = getOffset();
                HttpConnector httpConnector = new HttpConnector();
                connection = httpConnector.openConnectionDefault(bean.downInfo.downloadUrl, "GET", null);
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    // getContentLengthLong exists only from API 24 (N); older versions use the int
                    // variant.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        bean.downInfo.size = connection.getContentLengthLong();
                    } else {
                        bean.downInfo.size = connection.getContentLength();
                    }
                    boolean sizeKnown;
                    if (bean.downInfo.size <= 0) {
                        // 读完整个流得到长度
                        bean.downInfo.size = inputStream.skip(Long.MAX_VALUE);
                        this.close();
                        sizeKnown = false;
                    } else {
                        sizeKnown = true;
                    }
                    Logger.d("DownManager", "IgnoreNetworkHandleImp connect: " + bean.downInfo);
                    if (bean.downInfo.size > 0) {
                        // endPos[0] becomes the last byte index, for example 4999 for a size of
                        // 5000, and clearing ignoreSize lets progress reporting and dispatch use
                        // the size from now on.
                        bean.endPos[0] = bean.downInfo.size - 1;
                        bean.ignoreSize = false;
                        // The counted stream is consumed, so a second, ranged request through
                        // NetworkHandle.connect fetches the data.
                        if (!sizeKnown) {
                            // 长度已知后按范围重新连接
                            return super.connect(bean, index);
                        }
                    } else {
                        errorMessage = String.format("getResponseCode size get error %s", "-1");
                    }
                    // Only a positive length header leaves the open full-body stream ready to read
                    // from offset 0; the skip path has either returned above or failed.
                    connected = sizeKnown;
                } else {
                    errorMessage = String.format("getResponseCode %s", responseCode);
                }
            } catch (Exception e) {
                errorMessage = String.format("%s", e);
            }
            return connected;
        }
    }

    /**
     * 文件写入
     */
    public class DownloadTask implements Runnable {

        /**
         * Set by cancel, by removeFromBean, by a pause seen in run and by an offset mismatch;
         * writeToFile stops at the next buffer once it is true.
         */
        public boolean cancelled = false;

        public DownBean bean;

        public BaseHandle handle;

        /**
         * Time of the last periodic save in milliseconds; starting at 0 makes the first buffer
         * trigger a save.
         */
        public long lastUpdate;

        public int index;

        public DownloadTask(BaseHandle handle, DownBean downBean, int index) {
            this.bean = downBean;
            this.index = index;
            this.handle = handle;
        }

        public boolean cancel() {
            if (bean != null) {
                removeFromBean();
                // Hands the cancelled task to the pool's post method; once run has finished, bean
                // is null and cancel returns false.
                executorOf(DownloadManager2.this, bean).post(this);
                return true;
            } else {
                return false;
            }
        }

        public final void removeFromBean() {
            this.cancelled = true;
            // Removes the entry only if it still holds this task, so a replacement created by a
            // later start for the same index stays registered.
            if (bean != null && bean.tasks.get(index) == this) {
                bean.tasks.remove(index);
            }
        }

        public void notifyProgress(DownBean bean) {
            // Skipped while the size is unknown; reports only when the completed bytes do not
            // exceed the known size.
            if (bean.ignoreSize) {
                return;
            }
            long progressLength = bean.getCompletedSize();
            if (progressLength <= bean.downInfo.size) {
                notifier.onProgress(bean, progressLength);
            }
        }

        public void saveBean(DownBean bean) {
            // Locked on the bean so block tasks of one bean do not write its record at the same
            // time.
            synchronized (bean) {
                DbHelper.getInstance(context).update(bean);
            }
        }

        /**
         * 将数据写入临时文件
         */
        public void writeToFile(DownBean downBean, int indexBlock, File mTempFile) {
            RandomAccessFile accessFile = null;
            try {
                // Mode rwd writes file content synchronously to the storage device on every write.
                accessFile = new RandomAccessFile(mTempFile, "rwd");
                // 从当前偏移续写
                accessFile.seek(handle.getOffset());
                byte[] buffer = new byte[8192];
                while (!cancelled) {
                    int i = handle.read(buffer);
                    if (i == -1) {
                        break;
                    }
                    // 偏移落后于已记录位置时停止，避免文件错位
                    if (handle.getOffset() < downBean.startPos[indexBlock]) {
                        cancelled = true;
                        downBean.errorInfos.add(
                                "synchronization error: "
                                        + downBean.startPos[indexBlock]
                                        + " | "
                                        + handle.getOffset());
                        break;
                    }
                    accessFile.write(buffer, 0, i);
                    handle.setOffset(handle.getOffset() + i);
                    // Keeping startPos equal to the offset after each write is what a later start
                    // or dispatch reads for this block.
                    downBean.startPos[indexBlock] = handle.getOffset();
                    long now = System.currentTimeMillis();
                    // Throttled by interval: at 60 ms a fast stream saves and reports at most
                    // about 16 times per second per block.
                    if (now - lastUpdate > getInterval() && !cancelled) {
                        notifier.onCancel(downBean);
                        lastUpdate = now;
                        saveBean(downBean);
                        synchronized (downBean) {
                            notifyProgress(downBean);
                        }
                    }
                }
            } catch (Exception e) {
                // Read or write failures are recorded as code 2 and end the loop; run then
                // continues to its normal finish.
                setError(downBean, 2, String.valueOf(e));
                e.printStackTrace();
                Log.e("DownManager", "writeToLocal: " + e);
            } finally {
                IoUtils.closeQuietly(accessFile);
            }
        }

        @Override
        public void run() {
            boolean noError = false;
            // A bean already paused makes this task skip connecting and writing.
            if (bean.downInfo.downloadState == 2) {
                cancelled = true;
            }
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            File file = new File(bean.getTempPath());
            try {
                if (!cancelled) {
                    noError = handle.connect(bean, index);
                }
                // 连接期间可能已暂停
                if (bean.downInfo.downloadState == 2) {
                    cancelled = true;
                }
                // A cancelled task still enters writeToFile, but its loop exits at once; code 1
                // records a failed connect.
                if (noError || cancelled) {
                    writeToFile(bean, index, file);
                    if (!cancelled) {
                        notifyProgress(bean);
                        saveBean(bean);
                    }
                } else {
                    setError(bean, 1, handle.getErrorMessage());
                }
            } catch (Exception e) {
                Log.e("DownManager", "run: " + e);
            } finally {
                handle.close();
                // 顺序不能乱，先判断再移除
                boolean permitNotify = this.cancelled;
                boolean last;
                // Removal and the emptiness check happen together under the bean lock, so another
                // finishing task cannot slip between them.
                synchronized (bean) {
                    removeFromBean();
                    last = bean.tasks.isEmpty();
                }
                if (last) {
                    finishTask(DownloadManager2.this, bean, !permitNotify);
                }
                // Clearing bean turns a later cancel() into a no-op that returns false.
                bean = null;
            }
        }

        @Override
        public String toString() {
            return "DownLoadTask{"
                    + "mDownloadBean=" + bean
                    + ", mIndex=" + index
                    + ", cancelTask=" + cancelled
                    + '}';
        }
    }
}
