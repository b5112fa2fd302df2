/*
 * Downloads a file over HTTP in one or more byte ranges and exposes the control calls through a
 * Binder. downLoad registers a DownBean under its identification, marks it downloading and starts
 * one DownLoadTask for each part still pending, on a pool picked by priority. Each task opens a
 * NetworkHandle, writes the bytes into the temp file at the part's offset, and keeps startPos
 * current so the part can resume. The same task throttles progress reports and DownDao saves. The
 * last task of a bean to end tallies the part states; success leads to checkFile, which verifies,
 * renames and unregisters the bean. sysObject serialises downLoad calls, while the bean itself
 * locks its task map, DB saves and progress reports.
 */
package com.galtenor.kxqp.network.multi.down;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import util.IoUtils;
import com.galtenor.kxqp.network.multi.db.DownDao;
import com.galtenor.kxqp.network.multi.down.check.Md5Check;
import com.galtenor.kxqp.network.multi.down.model.DownBean;
import com.galtenor.kxqp.network.multi.down.model.DownConnect;
import com.galtenor.kxqp.network.multi.down.model.RootDecorate;
import com.galtenor.kxqp.util.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 普通的java net下载库
 */
public class DownManager extends Binder implements IDService {
    private static final String TAG = "DownManager";
    /**
     * Registered beans keyed by getIndentification(). Entries stay through pause so they can be
     * resumed, and leave only through remove, removeMemory or onDestroy. The map is handed out
     * live by getDownLoadMap.
     */
    protected final Hashtable<String, DownBean> mDownloadBeanMap = new Hashtable<>();
    //刷新频率
    long refreshRate = 60;
    //装饰器
    protected RootDecorate rootDecorate = new RootDecorate(this);
    /**
     * Verifiers keyed by CheckFile.method(). checkFile picks one by the bean's checkMethod, and a
     * bean whose method has no entry passes unchecked.
     */
    private final HashMap<String, CheckFile> checkFileMap = new HashMap();
    /**
     * Lock held for the whole of downLoad, so two calls cannot both pass canDownload and start
     * tasks for the same bean.
     */
    public Object sysObject = new Object();
    protected Context mApplicationContext;
    /**
     * Supplies a thread pool for each download priority; it can be swapped through
     * setDownThrealManager.
     */
    private DownThrealManager downThrealManager = new DownThrealManager();

    public long getRefreshRate() {
        return refreshRate;
    }

    /**
     * Milliseconds, compared with the System.currentTimeMillis gap in writeToLocal. With 60, a
     * task saves and reports at most about once every 60 ms however many 8 KB buffers arrive.
     */
    public void setRefreshRate(long refreshRate) {
        this.refreshRate = refreshRate;
    }

    public void setDownThrealManager(DownThrealManager manager){
        // A null manager is ignored, so the current pools stay in use.
        if(manager != null){
            this.downThrealManager = manager;
        }
    }

    public RootDecorate getRootDecorate() {
        return rootDecorate;
    }

    public void setRootDecorate(RootDecorate rootDecorate) {
        // Null keeps the current decorator, so rootDecorate is never left null.
        if (rootDecorate != null)
            this.rootDecorate = rootDecorate;
    }

    public DownManager(Context mApplicationContext){
        this.mApplicationContext = mApplicationContext;
        Md5Check mc = new Md5Check();
        // Registers MD5 verification under its own method name, so a bean whose checkMethod equals
        // that name is hashed before it is renamed.
        checkFileMap.put(mc.method(), mc);
    }

    public DownLoadTask buildNewDownLoadTask(DownBean downBean, int i){
        DownLoadTask downLoadTask;
        // A bean of unknown size gets a handle that fetches the whole body without a Range and
        // learns the size first. Other beans get a ranged handle that starts at startPos[i].
        if(downBean.ignoreSize){
            downLoadTask = new DownLoadTask(new IgnoreNetworkHandleImp(), downBean, i);
        }else{
            downLoadTask = new DownLoadTask(new NetworkHandleImp(), downBean, i);
        }
        return downLoadTask;
    }

    private ThreadPool getThreadPool(DownBean downBean){
        return getThreadPool(downBean.mDownInfo.priority);
    }

    protected ThreadPool getThreadPool(int priority) {
        return downThrealManager.getThreadPool(priority);
    }

    @Override
    public void downLoad(List<DownBean> downPluginList) {
        // Each bean is handled on its own; beans that are refused are reported through
        // whenDontDownLoad and do not stop the rest.
        for (DownBean downloadBean : downPluginList) {
            downLoad(downloadBean);
        }
    }

    public boolean canDownload(DownBean downBean) {
        DownBean indentification = mDownloadBeanMap.get(downBean.getIndentification());

        // Refuses invalid beans and any identification already registered in a state other than
        // STATE_PAUSE. A second call for a bean that is running or finished is turned away, while
        // a paused one may restart. The decorator gets the new bean and the registered one, which
        // may be null.
        boolean b1 = downBean == null || !downBean.isValid() || (indentification != null && indentification.mDownInfo.downloadState != STATE_PAUSE);
        if (b1) {
            rootDecorate.whenDontDownLoad(downBean, indentification);
        }
        return !b1;
    }

    @Override
    public void downLoad(final DownBean downloadBean) {
        synchronized (sysObject) {
            if (!canDownload(downloadBean)) {
                return;
            }
            //重置
            if (downloadBean.isNeedReset()) {
                // Clears the stored progress before the bean is registered, so its parts start
                // over.
                DownDao.getInstance(mApplicationContext).resetBean(downloadBean);
            }
            // Replaces any paused registration with this instance, so later lookups by id reach
            // the bean whose tasks are about to run.
            mDownloadBeanMap.put(downloadBean.getIndentification(), downloadBean);
            downloadBean.mDownInfo.downloadState = STATE_DOWNLOADING;
            rootDecorate.goOn(downloadBean);
            // Always false on this path, so notifyStateChange skips the empty-task length check
            // that only a finishing task should trigger.
            boolean nextChunks = false;
            //下载多段数据
            int maxThread = downloadBean.threadNum;
            // Checked again after rootDecorate.goOn, so tasks start only if the state is still
            // downloading.
            if (downloadBean.mDownInfo.downloadState == STATE_DOWNLOADING) {
                for (int i = 0; i < maxThread; i++) {
                    // A negative position state marks a part that is not yet finished. For
                    // example, with threadNum 3 and parts in states 0, -1 and -1, only parts 1 and
                    // 2 get tasks. A bean of unknown size starts every index, because no ranges
                    // are known yet.
                    if (downloadBean.checkPositionState(i) < 0 || downloadBean.ignoreSize) {
                        DownLoadTask task = downloadBean.tasks.get(i);
                        // A live task for this index is kept, so calling downLoad again does not
                        // fetch the same part twice. A missing or cancelled task is replaced.
                        if (task == null || task.cancel) {
                            task = buildNewDownLoadTask(downloadBean, i);
                            getThreadPool(downloadBean).execute(task);
                            //加入缓存
                            downloadBean.tasks.put(i, task);
                        }else{
                            if(task != null){
                                Log.d(TAG, "already task exec: " + task + "\t" + i);
                            }
                        }
                    }
                }
            }
            // For a bean of unknown size the tally is skipped, since its sizes and ranges are only
            // set once a task connects.
            if (!downloadBean.ignoreSize) {
                notifyStateChange(downloadBean, nextChunks);
            }
        }
    }

    /**
     * Downloads one part (mIndex) of one bean into the shared temp file. After it ends it drops
     * its own bean reference, so it cannot be reused.
     */
    public class DownLoadTask implements Runnable {
        private DownBean mDownloadBean;
        private int mIndex;
        /**
         * Starts at 0, so the first buffer written always sends a progress report and a save.
         */
        private long lastProgressChangeTime;
        /**
         * Set on pause, on end(), or on a position mismatch, and checked before every buffer read.
         * writeToLocal therefore stops within one 8 KB read.
         */
        protected boolean cancel = false;
        public NetworkHandle mNetworkHandle;

        DownLoadTask(NetworkHandle networkHandle, DownBean downloadBean, int index) {
            this.mDownloadBean = downloadBean;
            this.mIndex = index;
            mNetworkHandle = networkHandle;
        }

        @Override
        public String toString() {
            return "DownLoadTask{" +
                    "mDownloadBean=" + mDownloadBean +
                    ", mIndex=" + mIndex +
                    ", cancelTask=" + cancel +
                    '}';
        }

        @Override
        public void run() {
            //已暂停则取消任务
            if (mDownloadBean.mDownInfo.downloadState == STATE_PAUSE) {
                // A pause that arrives before the task runs means it never connects.
                cancel = true;
            }
            //降低线程优先级，放到后台执行
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            //临时文件
            File mReadFilePath = new File(mDownloadBean.getTempPath());
            boolean connected = false;
            try {
                if (!cancel) {
                    connected = mNetworkHandle.connect(mDownloadBean, mIndex);
                }else{
                    Log.d(TAG, "run: already cancel");
                }

                // Checked again after connecting, because a pause can arrive while the request is
                // still open.
                if (mDownloadBean.mDownInfo.downloadState == STATE_PAUSE) {
                    cancel = true;
                }

                // A cancelled task still calls writeToLocal, but that method returns at its first
                // cancel check without reading.
                if (connected || cancel) {
                    writeToLocal(mDownloadBean, mIndex, mReadFilePath);

                    // The final report and save are skipped for cancelled tasks, so a pause does
                    // not send a progress event after it.
                    if (!cancel){
                        notifyProgressChange(mDownloadBean);
                        //刷新Plugin json
                        refreshPluginJson(mDownloadBean);
                    }
                } else {
                    // Error code 1 means the connection failed; the text comes from the handle.
                    setFailState(mDownloadBean, 1, mNetworkHandle.connectErrorInfo());
                }
            } catch (Exception e) {
                Log.e(TAG, "run: "+e);
            } finally {
                mNetworkHandle.close();
                // Copied before end(), because end() sets cancel to true. The copy tells whether
                // this task ran to its natural end.
                boolean cancel1 = cancel;
                boolean last;
                // The task is removed and the emptiness check is made under the bean lock. Of the
                // tasks sharing a bean, only the one that leaves the map empty sees last as true
                // and runs the state tally.
                synchronized (mDownloadBean) {
                    end();
                    last = mDownloadBean.tasks.isEmpty();
                }
                if(last){
                    // nextChunks is true when the task was not cancelled. The tally can then flag
                    // a bean whose parts are unfinished but which has no tasks left.
                    notifyStateChange(mDownloadBean, !cancel1);
                }
                // Cleared so a later cancelTask returns false and the finished task holds no bean.
                mDownloadBean = null;
            }
        }

        protected void notifyProgressChange(DownBean mDownloadBean1) {
            // Not reported while the size is unknown, or when the summed position exceeds the
            // expected size.
            if(mDownloadBean1.ignoreSize){
                return;
            }
            long currentPos = mDownloadBean1.getCurrentPos();
            if(currentPos > mDownloadBean1.mDownInfo.size){
                return;
            }
            rootDecorate.notifyProgressChange(mDownloadBean1,currentPos);
        }

        private void end() {
            cancel = true;
            // Only removes the entry if it still points to this task, so a replacement task
            // started for the same index is left in place.
            if (mDownloadBean != null && mDownloadBean.tasks.get(mIndex) == this)
                mDownloadBean.tasks.remove(mIndex);
        }

        public boolean cancelTask() {
            // Returns false once the task has finished, because run() cleared its bean.
            if (mDownloadBean != null) {
                end();
                getThreadPool(mDownloadBean).cancelTask(DownLoadTask.this);
                return true;
            }
            return false;
        }


        protected void writeToLocal(DownBean mDownloadBean, int mIndex, File mReadFilePath) {
            RandomAccessFile accessFile = null;
            try {
                // "rwd" writes content to the device on each write. Several tasks open the same
                // temp file at once, each writing only its own range.
                accessFile = new RandomAccessFile(mReadFilePath, "rwd");
                // For a ranged handle this is startPos[mIndex]; for an unknown-size handle it is
                // 0.
                accessFile.seek(mNetworkHandle.getPos());
                int len;
                //数据流，缓冲区，每次读取多少，太小访问次数越多而慢，太大硬盘存储慢。
                byte[] b = new byte[8 * 1024];
                while (true) {
                    if (cancel) {
                        return;
                    }
                    len = mNetworkHandle.read(b);
                    if (len == -1) {
                        break;
                    }
                    // The two values are normally equal, because each write sets startPos to the
                    // new pos. If the recorded start has moved past this handle, the part was
                    // advanced elsewhere; the task stops and records both values.
                    if (mNetworkHandle.getPos() < mDownloadBean.startPos[mIndex]) {
                        cancel = true;
                        mDownloadBean.errorInfos.add("synchronization error: " + mDownloadBean.startPos[mIndex] + " | " + mNetworkHandle.getPos());
                        break;
                    }
                    accessFile.write(b, 0, len);
                    // The handle position advances by the bytes written and is copied into
                    // startPos[mIndex]. For example, pos 4096 plus len 8192 gives 12288, which is
                    // what DownDao saves for resuming.
                    mNetworkHandle.setPos(mNetworkHandle.getPos() + len);
                    mDownloadBean.startPos[mIndex]=mNetworkHandle.getPos();
                    long currentTimeMillis = System.currentTimeMillis();
                    // Throttles the decorator callback, the DB save and the progress report to one
                    // per refresh interval.
                    if (currentTimeMillis - lastProgressChangeTime > getRefreshRate() && !cancel) {
                        rootDecorate.whenWriteToLocal(mDownloadBean);
                        lastProgressChangeTime = currentTimeMillis;
                        refreshPluginJson(mDownloadBean);
                        // Locks the bean because the other tasks of the same bean report and save
                        // under the same lock.
                        synchronized (mDownloadBean) {
                            notifyProgressChange(mDownloadBean);
                        }
                    }
                }
            } catch (Exception e) {
                // Error code 2 covers any failure while reading or writing, including IOExceptions
                // thrown by the handle's read.
                setFailState(mDownloadBean, 2, String.valueOf(e));
                e.printStackTrace();
                Log.e(TAG, "writeToLocal: "+e);
            } finally {
                if (accessFile != null) {
                    try {
                        accessFile.close();
                    } catch (IOException e) {
                        Log.e(TAG, "writeToLocal: "+e);
                    }
                }
            }
        }

        /**
         * DB saves for all tasks of a bean are serialised through the bean lock, so each save
         * captures a consistent set of positions.
         */
        protected void refreshPluginJson(DownBean mDownloadBean) {
            //防止并发，加锁
            synchronized (mDownloadBean) {
                //数据库保存
                DownDao.getInstance(mApplicationContext).update(mDownloadBean);
            }
        }
    }

    /**
     * 检查各个部分的下载状态
     * @param downloadBean
     * @param nextChunks 是否检查分块文件大小（断点续传检查）
     */
    private void notifyStateChange(DownBean downloadBean, boolean nextChunks) {
        // Only a downloading or not-yet-started bean is re-tallied; paused, failed or finished
        // states are left as they are. For example, with threadNum 3 and part states 0, 0, -1,
        // none is 2 and noFail is 1, so the bean stays downloading. With threadNum 0, none equals
        // threadNum and the bean counts as finished.
        if (downloadBean.mDownInfo.downloadState == STATE_DOWNLOADING || downloadBean.mDownInfo.downloadState == STATE_UNDO) {
            int fail = 0;
            int none = 0;
            int noFail = 0;
            for (int i = 0; i < downloadBean.threadNum; i++) {
                int i1 = downloadBean.checkPositionState(i);
                if (i1 == 0) {
                    //单个线程下载完成
                    none++;
                } else if (i1 < 0) {
                    //单个线程下载中
                    noFail++;
                } else if (i1 > 0) {
                    //单个线程出现错误
                    fail++;
                }
            }
            if (fail > 0) {
                // Any failed part records error code 32 through addError.
                setFailState(downloadBean, 32, null);
            } else {
                if (none == downloadBean.threadNum) {
                    //完成下载
                    downloadBean.mDownInfo.downloadState = STATE_SUCCESS;
                } else {
                    if (noFail > 0) {
                        //下载中
                        downloadBean.mDownInfo.downloadState = STATE_DOWNLOADING;
                    }
                }
            }
        }

        switch (downloadBean.mDownInfo.downloadState) {
            case STATE_SUCCESS:
                // checkFile can hash a whole file, so from the main thread it is moved onto the
                // bean's pool. Task threads run it directly.
                if (isMainThread()) {
                    getThreadPool(downloadBean).execute(new Runnable() {
                        @Override
                        public void run() {
                            checkFile(downloadBean);
                        }
                    });
                }else{
                    checkFile(downloadBean);
                }
                break;
            case STATE_FAILURE:
                //下载失败
                rootDecorate.whenError(this, downloadBean);
                break;
            case STATE_DOWNLOADING:
                //下载中
                if (nextChunks) {
                    //重新检查失败
                    if (downloadBean.tasks.isEmpty() && downloadBean.startPos[0] > 0) {
                        // No tasks are left and the first part has progress, yet some part is
                        // still unfinished. The run ended early, so it is recorded as a length
                        // error and reported.
                        setFailState(downloadBean, 32, "length is error!");
                        //下载失败
                        rootDecorate.whenError(this, downloadBean);
                    }
                }
                break;
        }
    }

    public void checkFile(DownBean bean){
        //校验文件
        String tempPath = bean.getTempPath();
        // If the temp file is gone, the final path is checked instead, so a bean that was already
        // renamed can still be verified.
        if(!new File(tempPath).exists()){
            tempPath = bean.mDownInfo.filePath;
        }
        boolean checkFile = true;
        CheckFile checkFile1 = checkFileMap.get(bean.mDownInfo.checkMethod);
        if(checkFile1 != null){
            // Without a matching verifier, checkFile stays true and the file is accepted.
            checkFile = checkFile1.check(bean, tempPath);
        }
        boolean b = false;
        if (checkFile) {
            new File(tempPath).renameTo(new File(bean.mDownInfo.filePath));
            b = true;
        }
        // Runs for both outcomes. It cancels leftover tasks, removes the DB record and deletes the
        // temp path, so a failed check throws away the downloaded data.
        remove(bean.getIndentification());
        if(b){
            rootDecorate.whenDownLoadCompleted(bean);
        }else{
            //校验失败
            setFailState(bean, 31, "need checkData "+bean.mDownInfo.checkData);
            rootDecorate.whenError(this, bean);
        }
    }

    public boolean isMainThread(){
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * True while any registered bean still has a live task; paused or finished beans with empty
     * task maps do not count.
     */
    public boolean haveDownloadTask(){
        if(mDownloadBeanMap.isEmpty()){
            return false;
        }
        for (DownBean downBean : mDownloadBeanMap.values()) {
            if(downBean.tasks.isEmpty()){
                //没有任务
                continue;
            }else{
                //有任务，直接返回true
                return true;
            }
        }
        return false;
    }

    private boolean compareFile(DownBean downloadBean, String md5) {
        String checkData = downloadBean.mDownInfo.checkData;
        // When there is no expected hash, an existing regular file whose length equals the
        // expected size is accepted. Otherwise the given md5 must match checkData exactly.
        if (TextUtils.isEmpty(checkData)) {
            String filePath = downloadBean.mDownInfo.filePath;
            File file = new File(filePath);
            boolean isNormal = file.exists() && file.isFile();
            if(!isNormal){
                return false;
            }
            if(file.length() == downloadBean.mDownInfo.size){
                return true;
            }
        }
        return TextUtils.equals(md5, checkData);
    }

    @Override
    public void switchState(String downloadId) {
        int downloadState = getDownloadState(downloadId);
        LogUtil.d(TAG, "switchState downloadId downloadId: " + downloadId + " downloadState: " + downloadState);
        // Toggles between running and not running. An unknown id reads as STATE_UNDO and goes to
        // startDownLoad, which ignores ids that are not registered.
        if (downloadState == STATE_DOWNLOADING) {
            pause(downloadId);
        } else {
            startDownLoad(downloadId);
        }
    }

    @Override
    public void startDownLoad(String downloadId) {
        // Only beans already in the map can be resumed. They still go through canDownload, so only
        // paused ones start again.
        DownBean downloadBean = mDownloadBeanMap.get(downloadId);
        if (downloadBean != null) {
            downLoad(downloadBean);
        }
    }

    @Override
    public int getDownloadState(String downloadId) {
        DownBean downloadBean = mDownloadBeanMap.get(downloadId);
        if (downloadBean == null) {
            // An id that was never registered, or was removed after completion, reports
            // STATE_UNDO.
            return STATE_UNDO;
        } else {
            return downloadBean.mDownInfo.downloadState;
        }
    }

    @Override
    public void pause(String downloadId) {
        DownBean bean = mDownloadBeanMap.get(downloadId);
        if(bean!=null){
            // A finished bean keeps STATE_SUCCESS. Other beans become paused and their tasks are
            // cancelled, but they stay registered so startPos can resume them. The decorator is
            // told in both cases.
            if(bean.mDownInfo.downloadState != STATE_SUCCESS) {
                bean.mDownInfo.downloadState = STATE_PAUSE;
                removeTasks(bean);
            }
            rootDecorate.pause(bean);
        }
    }

    public HashMap<String, CheckFile> getCheckFileMap() {
        return checkFileMap;
    }

    @Override
    public void onDestroy() {
        // Iterates over a copy of the keys, because removeMemory removes entries while the loop
        // runs. Unlike remove, DB records and temp files are kept.
        for (String key : new ArrayList<>(mDownloadBeanMap.keySet())) {
            DownBean downloadBean = mDownloadBeanMap.get(key);
            removeMemory(downloadBean);
        }
        mApplicationContext = null;
        mDownloadBeanMap.clear();
    }

    @Override
    public boolean checkInQueue(String applicationName) {
        for (String key : mDownloadBeanMap.keySet()) {
            LogUtil.d(TAG, "checkInQueue name: " + applicationName + " key: " + key);
            // Only an exact key match whose bean is currently downloading counts; paused or failed
            // entries return false.
            if (TextUtils.equals(key, applicationName)) {
                DownBean downloadBean = mDownloadBeanMap.get(key);
                if (downloadBean.mDownInfo.downloadState == STATE_DOWNLOADING) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void remove(String applicationName) {
        DownBean removeBean = mDownloadBeanMap.get(applicationName);
        if (removeBean != null) {
            // Marks the bean cancelled, cancels its tasks and unregisters it. It then deletes the
            // DB record by file path and the temp file. An unknown name does nothing.
            removeBean.cancel = true;
            removeMemory(removeBean);
            DownDao.getInstance(mApplicationContext).delete(removeBean.mDownInfo.filePath);
            //删除临时文件
            try {
                new File(removeBean.getTempPath()).delete();
            }catch (Exception e){
                Log.e(TAG, "remove: "+e);
            }
        }
    }

    private DownBean removeMemory(DownBean removeBean) {
        if (removeBean != null) {
            removeTasks(removeBean);
            mDownloadBeanMap.remove(removeBean.getIndentification());
        }
        return removeBean;
    }

    private void removeTasks(DownBean removeBean) {
        if (removeBean != null) {
            Set<Integer> integers = removeBean.tasks.keySet();
            // Works on a copy of the indexes, because cancelTask calls end(), which removes
            // entries from the same map during the loop.
            CopyOnWriteArraySet<Integer> downTaskIndexs = new CopyOnWriteArraySet<>(integers);
            Log.d(TAG, "removeTasks: "+removeBean+"\n"+downTaskIndexs);
            for (Integer downTaskIndex : downTaskIndexs) {
                DownLoadTask downLoadTask = removeBean.tasks.get(downTaskIndex);
                Log.d(TAG, "removeTasks: "+downLoadTask);
                if (downLoadTask != null) {
                    downLoadTask.cancelTask();
                }
            }
        }
        // Runs even for a null bean; the decorator hears when no registered bean has a live task
        // left.
        if(!haveDownloadTask()){
            rootDecorate.noDownloadTask();
        }
    }

    @Override
    public Map<String, DownBean> getDownLoadMap() {
        return mDownloadBeanMap;
    }

    protected void setFailState(DownBean bean, int code, String info) {
        // Only records the code and text on the bean; the callers decide whether to notify the
        // decorator.
        bean.addError(code, info);
    }

    public static abstract class NetworkHandle {
        /**
         * Absolute byte offset in the temp file where the next read will be written. writeToLocal
         * seeks to it and moves it forward.
         */
        private long pos = 0;
        public abstract boolean connect(DownBean downloadBean, int index);
        public abstract int read(byte[] b) throws IOException;
        public abstract void close();
        public abstract String connectErrorInfo();

        public long getPos() {
            return pos;
        }

        public void setPos(long pos) {
            this.pos = pos;
        }
    }

    public class NetworkHandleImp extends NetworkHandle {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        String errorInfo = "";

        @Override
        public String connectErrorInfo() {
            return errorInfo;
        }

        @Override
        public boolean connect(DownBean downloadBean, int index) {
            try {
                // Resumes from the saved offset. The Range header is inclusive, so startPos 1000
                // and endPos 1999 request 1000 bytes.
                setPos(downloadBean.startPos[index]);
                DownConnect downConnect = new DownConnect();
                //计算下载进度，计算开始位置
                urlConnection = downConnect.getHttpConnection(downloadBean.mDownInfo.downloadUrl, "GET",
                        "bytes=" + getPos() + "-" + downloadBean.endPos[index]);
                int code = urlConnection.getResponseCode();
                // A 206 carries the requested range. A 200 means the whole body was sent, which
                // only matches the file when the range begins at 0.
                if (code == HttpURLConnection.HTTP_PARTIAL || (code == HttpURLConnection.HTTP_OK && getPos() == 0)) {
                    //数据流
                    inputStream = urlConnection.getInputStream();
                    return true;
                } else {
                    // The response code is kept for connectErrorInfo; run() passes it to
                    // setFailState.
                    errorInfo = String.format("getResponseCode %s", code);
                }
            } catch (Exception e) {
                errorInfo = String.format("%s", e);
            }
            return false;
        }

        @Override
        public int read(byte[] b) throws IOException {
            return inputStream.read(b);
        }

        @Override
        public void close() {
            // The stream is only closed when a connection was made; otherwise there is nothing to
            // release.
            if(urlConnection != null) {
                urlConnection.disconnect();
                IoUtils.closeQuietly(inputStream);
            }
        }
    }

    /**
     * Used while the total size is unknown. It makes a request without a Range to learn the
     * length, then behaves like a ranged part from byte 0.
     */
    public class IgnoreNetworkHandleImp extends NetworkHandleImp {
        @Override
        public boolean connect(DownBean downloadBean, int index) {
            //不用startPos来计算下载进度
            boolean readFinish = false;
            try {
                // Always starts from byte 0 and resets the saved offset, since without a known
                // size no partial data can be lined up.
                setPos(0);
                downloadBean.startPos[index] = getPos();
                DownConnect downConnect = new DownConnect();
                urlConnection = downConnect.getHttpConnection(downloadBean.mDownInfo.downloadUrl, "GET",null);
                int code = urlConnection.getResponseCode();
                if (code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK) {
                    //数据流
                    inputStream = urlConnection.getInputStream();
                    // getContentLengthLong needs API 24 (N); older devices get the int version,
                    // which limits the size it can report.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        downloadBean.mDownInfo.size = urlConnection.getContentLengthLong();
                    }else{
                        downloadBean.mDownInfo.size = urlConnection.getContentLength();
                    }
                    // A length that is missing or zero is found by skipping to the end of the
                    // stream and taking the count of bytes skipped. This uses up the body, so the
                    // connection is closed.
                    if(downloadBean.mDownInfo.size <= 0){
                        //获取size不对，读取完
                        readFinish = true;
                        //获取总长度
                        downloadBean.mDownInfo.size = inputStream.skip(Long.MAX_VALUE);
                        close();
                    }
                    LogUtil.d(TAG, "IgnoreNetworkHandleImp connect: "+downloadBean.mDownInfo);
                    if(downloadBean.mDownInfo.size > 0){
                        // The inclusive last offset: a size of 5000 gives endPos[0] = 4999.
                        // Clearing ignoreSize lets later progress reports and state tallies treat
                        // the bean as sized.
                        downloadBean.endPos[0] = downloadBean.mDownInfo.size - 1;
                        downloadBean.ignoreSize = false;
                        // The first body was used up by the skip, so a new ranged request from
                        // startPos[index] is made through the parent connect.
                        if(readFinish){
                            //数据流已读完，重新连接加载数据
                            return super.connect(downloadBean, index);
                        }
                        // The stream already open is used as the body, and writing starts at
                        // offset 0.
                        return true;
                    }else{
                        // Reached when even the skip found no bytes, so there is nothing to
                        // download.
                        errorInfo = String.format("getResponseCode size get error %s", "-1");
                    }
                } else {
                    errorInfo = String.format("getResponseCode %s", code);
                }
            } catch (Exception e) {
                errorInfo = String.format("%s", e);
            }
            return false;
        }
    }
}
