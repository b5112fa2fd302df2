/*
 * Starts a file download through OkDownload and turns its listener events into four CallBack
 * notifications: start, integer percent progress, success with the file path, and failure with a
 * message. The public entry checks its arguments and makes sure the library has a context. It
 * builds a task that writes into the file's parent directory under the file's name, and does
 * nothing if a task for the same url, directory and name is already running. The anonymous
 * listener keeps two running byte totals for that one call and works out the percentage from them.
 */
package com.android.downloadmodule;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.io.File;
import java.util.List;
import java.util.Map;

public class OKDownloadManager {
    private static final String TAG = "OKDownloadManager";

    /**
     * 判断下载链接是否在下载中
     */
    public static boolean isDownloading(String url, String downloadDir, String filename) {
        // Only the RUNNING status counts as downloading; every other status returned by StatusUtil
        // gives false.
        StatusUtil.Status status = StatusUtil.getStatus(url, downloadDir, filename);
        LogUtil.d(TAG, "isDownloading: " + status + ", " +  downloadDir);
        return status == StatusUtil.Status.RUNNING;
    }

    /**
     *  开始下载文件,多线程下载一个文件
     * @param url 下载一个文件的url
     * @param downloadFile：文件路径
     * @param callBack：进度回调
     */
    public static void startDownLoadFile(Context context, String url, File downloadFile, final CallBack callBack) {
        // Defaults to multi-connection mode, which the longer overload turns into three
        // connections.
        startDownLoadFile(context, url, downloadFile, callBack, false);
    }

    /**
     *  开始下载文件,多线程下载一个文件
     * @param url 下载一个文件的url
     * @param downloadFile：文件路径
     * @param callBack：进度回调
     * @param singleThread：是否单线程下载
     */
    public static void startDownLoadFile(Context context, String url, File downloadFile, final CallBack callBack,
            boolean singleThread) {
        // Returns without any callback when the url is null or empty, the file is null, or the
        // file has no parent directory, as with new File("a.apk"), since the task is built from
        // that directory.
        if (TextUtils.isEmpty(url) || downloadFile == null
                || downloadFile.getParentFile() == null) {
            return;
        }

        Log.d(TAG, "startDownLoadFile:OkDownloadProvider.context = " + OkDownloadProvider.context);
        // Sets the library's static context from the application context only while it is still
        // null, so an existing value is kept; context is dereferenced only in that case.
        if (OkDownloadProvider.context == null) {
            OkDownloadProvider.context = context.getApplicationContext();
        }

        // Single-element arrays let the anonymous listener add to these totals, which belong to
        // this one call and are shared by every block of the task.
        final long[] contentLength = {0};
        final long[] downloadLength = {0};
        // 线程数
        int connectionCount = 3;
        // Single-thread mode lowers the connection count from three to one.
        if(singleThread) {
            connectionCount = 1;
        }
        File parentFile = downloadFile.getParentFile();
        // Progress callbacks are spaced at least 20 ms apart and posted to the UI thread, so
        // CallBack methods run there.
        DownloadTask task = new DownloadTask
                .Builder(url, parentFile)
                // the minimal interval millisecond for callback progress
                .setMinIntervalMillisCallbackProcess(20)
                .setFilename(downloadFile.getName())
                .setConnectionCount(connectionCount)
                .setAutoCallbackToUIThread(true)
                .setPassIfAlreadyCompleted(true)
                .build();

        StatusUtil.getCurrentInfo(task);

        // A repeat request for a running url, directory and name returns here, so its callback
        // gets no events from this call.
        if (isDownloading(url, parentFile.getAbsolutePath(), downloadFile.getName())) {
            return;
        }
        task.enqueue(new DownloadListener() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {
                LogUtil.d(TAG, "taskStart: " + task.getUrl());
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
                LogUtil.d(TAG, "connectTrialStart: " + task.getUrl());
            }

            @Override
            public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                LogUtil.d(TAG, "connectTrialEnd: " + task.getUrl() + ", " + responseCode);
            }

            @Override
            public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
                LogUtil.d(TAG, "downloadFromBeginning: " + task.getUrl());
            }

            @Override
            public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
                LogUtil.d(TAG, "downloadFromBreakpoint: " + task.getUrl() + ", " +  (info != null ? info.toString() : null));
            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                LogUtil.d(TAG, "connectStart: " + task.getUrl() + ", " +  blockIndex);
            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                LogUtil.d(TAG, "connectEnd: " + task.getUrl() + ", " + blockIndex + ", " + responseCode);
            }

            @Override
            public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLengthValue) {
                LogUtil.d(TAG, "fetchStart: " + task.getUrl() + ", " + blockIndex + ", " + contentLengthValue);
                // Runs once per block, so the total grows to the whole file size; blocks of 400,
                // 300 and 300 bytes bring it to 1000.
                contentLength[0] += contentLengthValue;
            }

            @Override
            public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
                downloadLength[0] += increaseBytes;
                // Integer percent of bytes received so far: 250 of 1000 gives 25. Before any block
                // length is known, the zero check yields 0 instead of dividing by zero.
                int progress = contentLength[0] > 0 ? (int) (downloadLength[0] * 100 / contentLength[0]) : 0;
                LogUtil.d(TAG, "fetchProgress: " + task.getUrl() + ", " + blockIndex + ", " + increaseBytes + ", " + downloadLength[0] + ", " + progress);
                if (callBack != null) {
                    callBack.onProgress(progress);
                }
            }

            @Override
            public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLengthValue) {
                LogUtil.d(TAG, "fetchEnd: " + task.getUrl() + ", " + blockIndex + ", " + contentLengthValue);
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception e) {
                LogUtil.d(TAG, "taskEnd: " + task.getUrl() + ", " +  (e != null ? e.getMessage() : cause != null ? cause.name() : null));
                if (cause != null) {
                    EndCause cause1 = EndCause.valueOf(cause.name());
                    // COMPLETED reports the absolute path of the requested file, not a path read
                    // from the task.
                    if (EndCause.COMPLETED == cause1) {
                        LogUtil.d(TAG, "taskEnd: 1111");
                        if (callBack != null) {
                            callBack.onSuccess(downloadFile.getAbsolutePath());
                        }
                    } else if (EndCause.ERROR == cause1 || EndCause.CANCELED == cause1) {
                        LogUtil.d(TAG, "taskEnd: 2222");
                        if (callBack != null) {
                            callBack.onFailed(e != null ? e.getMessage() : cause.name());
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives the download events on the UI thread. onProgress gets the integer percentage
     * computed in fetchProgress.
     */
    public interface CallBack {
        /**
         * 开始下载
         */
        void onStart();

        /**
         * 下载回调
         *
         * @param percentProgress：进度显示
         */
        void onProgress(int percentProgress);

        /**
         * 下载成功
         *
         * @param path：下载的文件路径
         */
        void onSuccess(String path);

        /**
         * 下载失败
         *
         * @param errorCode：失败原因
         */
        void onFailed(String errorCode);
    }
}
