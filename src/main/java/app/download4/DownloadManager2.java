/*
 * Starts a single-connection OkDownload task for one target file and passes its lifecycle on to
 * the small DownloadListener2 callback interface. startDownload checks its input and makes sure
 * the library has a context. It then builds the task and does nothing if isDownloading reports the
 * same url, directory and name as running. Otherwise it enqueues an anonymous listener that logs
 * every event, sums block sizes and fetched bytes into a percent, and maps the end cause to
 * onSuccess or onFailed. Because of setAutoCallbackToUIThread(true), the library delivers these
 * callbacks on the UI thread.
 */
package app.download4;

import android.content.Context;
import android.text.TextUtils;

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

public class DownloadManager2 {

    /**
     * Caller-side callbacks: onProgress receives a whole percent from 0 upward, and onSuccess
     * receives the absolute path of the requested file.
     */
    public interface DownloadListener2 {
        void onStart();

        void onSuccess(final String filePath);

        void onProgress(final int percent);

        void onFailed(final String msg);
    }

    /**
     * 下载
     */
    public static void startDownload(Context context, String downloadUrl,
                                     final File fileP, final DownloadListener2 listen, boolean isFullUrl) {
        // Bad input returns silently with no callback at all, because the task is built from the
        // parent directory plus the file name and needs both.
        if (TextUtils.isEmpty(downloadUrl) || fileP == null || fileP.getParentFile() == null) {
            return;
        }

        // The static library context is set only once, from the application context, so a
        // short-lived caller context is not kept in a static field.
        if (OkDownloadProvider.context == null) {
            OkDownloadProvider.context = context.getApplicationContext();
        }

        // Single-element arrays let the anonymous listener update these counters, since captured
        // locals must be effectively final; each call gets its own pair.
        final long[] total = {0};
        final long[] fetchedBytes = {0};
        File parentDirFile = fileP.getParentFile();
        String url = downloadUrl;
        // With one connection the file is fetched as a single block, progress is reported at most
        // every 20 ms, and a file already completed ends as completed without being fetched again.
        final DownloadTask task = new DownloadTask.Builder(url, parentDirFile)
                .setFilename(fileP.getName())
                .setConnectionCount(1)
                .setMinIntervalMillisCallbackProcess(20)
                .setPassIfAlreadyCompleted(true)
                .setAutoCallbackToUIThread(true)
                .build();

        StatusUtil.getCurrentInfo(task);

        // A second call for the same url, directory and name while the first is running returns
        // here, and its listener never receives any callback.
        if(isDownloading(url, parentDirFile.getAbsolutePath(), fileP.getName())) {
            return;
        }

        task.enqueue(new DownloadListener() {
            @Override
            public void downloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {
                Logger.log("OKDownloadManager", "downloadFromBreakpoint: " + task.getUrl() + ", " + (info != null ? info.toString() : null));
            }

            @Override
            public void connectTrialStart(DownloadTask task, Map<String, List<String>> requestHeaderFields) {
                Logger.log("OKDownloadManager", "connectTrialStart: " + task.getUrl());
            }

            @Override
            public void taskStart(DownloadTask task) {
                Logger.log("OKDownloadManager", "taskStart: " + task.getUrl());
                if (listen != null) {
                    listen.onStart();
                }
            }

            @Override
            public void connectEnd(DownloadTask task, int responseCode, int contentLength, Map<String, List<String>> responseHeaderFields) {
                Logger.log("OKDownloadManager", "connectEnd: " + task.getUrl() + ", " + responseCode + ", " + contentLength);
            }

            @Override
            public void fetchStart(DownloadTask task, int blockIndex, long noMonitorBlockIncreaseBytes) {
                Logger.log("OKDownloadManager", "fetchStart: " + task.getUrl() + ", " + blockIndex + ", " + noMonitorBlockIncreaseBytes);
                // The total grows by the byte count the library reports for each block as it
                // starts; progress stays hidden while this is zero.
                total[0] += noMonitorBlockIncreaseBytes;
            }

            @Override
            public void fetchProgress(DownloadTask task, int blockIndex, long increaseBytes) {
                fetchedBytes[0] += increaseBytes;

                // Bytes are still counted before a total is known, but nothing is reported, which
                // avoids dividing by zero.
                if (total[0] == 0) {
                    return;
                }
                // Multiplying before dividing keeps precision: 512 fetched of 2048 gives 51200 /
                // 2048 = 25, and integer division rounds down.
                long percent = fetchedBytes[0] * 100 / total[0];
                Logger.log("OKDownloadManager", "fetchProgress: " + task.getUrl() + ", " + blockIndex + ", " + increaseBytes + ", " + fetchedBytes[0] + ", " + percent);

                if (listen != null) {
                    listen.onProgress((int) percent);
                }
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause status, Exception realCause) {
                Logger.log("OKDownloadManager", "taskEnd: " + task.getUrl() + ", " + ((realCause != null) ? realCause.getMessage() : ((status != null) ? status.name() : null)));
                if(status != null) {
                    // valueOf on the name resolves to the same constant, so the identity
                    // comparisons below are reliable.
                    EndCause st = EndCause.valueOf(status.name());
                    // Only COMPLETED, ERROR and CANCELED reach the caller; every other end cause
                    // produces neither onSuccess nor onFailed.
                    if (EndCause.COMPLETED == st) {
                        Logger.log("OKDownloadManager", "taskEnd: 1111");
                        if (listen != null) {
                            listen.onSuccess(fileP.getAbsolutePath());
                        }
                    } else if (EndCause.ERROR == st || EndCause.CANCELED == st) {
                        Logger.log("OKDownloadManager", "taskEnd: 2222");
                        if (listen != null) {
                            // The failure message is the exception's message when there is one,
                            // otherwise the cause name such as CANCELED.
                            listen.onFailed(realCause != null ? realCause.getMessage() : status.name());
                        }
                    }
                }
            }

            @Override
            public void fetchEnd(DownloadTask task, int blockIndex, long contentLength) {
                Logger.log("OKDownloadManager", "fetchEnd: " + task.getUrl() + ", " + blockIndex + ", " + contentLength);
            }

            @Override
            public void downloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause cause) {
                Logger.log("OKDownloadManager", "downloadFromBeginning: " + task.getUrl());
            }

            @Override
            public void connectStart(DownloadTask task, int blockCount, Map<String, List<String>> requestHeaderFields) {
                Logger.log("OKDownloadManager", "connectStart: " + task.getUrl() + ", " + blockCount);
            }

            @Override
            public void connectTrialEnd(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaderFields) {
                Logger.log("OKDownloadManager", "connectTrialEnd: " + task.getUrl() + ", " + responseCode);
            }
        });
    }

    /**
     * Queries OkDownload's status for the exact url, directory and file name; only RUNNING counts,
     * so pending, idle or completed tasks all return false.
     */
    public static boolean isDownloading(String url, String parentPath, String filename) {
        StatusUtil.Status status = StatusUtil.getStatus(url,
                parentPath, filename);
        Logger.log("OKDownloadManager", "isDownloading: " + status + ", " + parentPath);
        return status == StatusUtil.Status.RUNNING;
    }

}
