package app.download4;

import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.okdownload.OkDownloadProvider;

import java.io.File;
import java.util.List;
import java.util.Map;

import ll.c_2;
import ll.g_2;

/**
 * Starts file downloads and passes progress and the end state to a DownloadListener2.
 */
public class DownloadManager2 {

    /**
     * Every call site checks for null first, so callers may pass a null listener.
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
        // Invalid input returns silently, and the listener gets no callback at all.
        if (TextUtils.isEmpty(downloadUrl) || fileP == null || fileP.getParentFile() == null) {
            return;
        }

        // Filled only when unset, and from the application context, so no Activity is held.
        if (OkDownloadProvider.a == null) {
            OkDownloadProvider.a = context.getApplicationContext();
        }

        // One-element arrays so the anonymous listener below can update these captured locals.
        final long[] total = {0};
        final long[] fetchedBytes = {0};
        File parentDirFile = fileP.getParentFile();
        String url = downloadUrl;
        final c_2 task = new c_2.a_2(url, parentDirFile)
                .d(fileP.getName())
                .c(1)
                .e(20)
                .b(true)
                .f(true)
                .a();

        g_2.b(task);

        // When a download for the same url, folder and name is already running, this returns
        // before a listener is attached, so this call's listener hears nothing.
        if(isDownloading(url, parentDirFile.getAbsolutePath(), fileP.getName())) {
            return;
        }

        task.j(new ll.a_2() {
            @Override
            public void a(c_2 task, nl.c_2 info) {
                Logger.log("OKDownloadManager", "downloadFromBreakpoint: " + task.f() + ", " + (info != null ? info.toString() : null));
            }

            @Override
            public void b(c_2 task, Map<String, List<String>> requestHeaderFields) {
                Logger.log("OKDownloadManager", "connectTrialStart: " + task.f());
            }

            @Override
            public void c(c_2 task) {
                Logger.log("OKDownloadManager", "taskStart: " + task.f());
                if (listen != null) {
                    listen.onStart();
                }
            }

            @Override
            public void e(c_2 task, int responseCode, int contentLength, Map<String, List<String>> responseHeaderFields) {
                Logger.log("OKDownloadManager", "connectEnd: " + task.f() + ", " + responseCode + ", " + contentLength);
            }

            @Override
            public void f(c_2 task, int blockIndex, long noMonitorBlockIncreaseBytes) {
                Logger.log("OKDownloadManager", "fetchStart: " + task.f() + ", " + blockIndex + ", " + noMonitorBlockIncreaseBytes);
                // Adds up the per-block byte counts reported here; this sum is the total that
                // percent is measured against.
                total[0] += noMonitorBlockIncreaseBytes;
            }

            @Override
            public void d(c_2 task, int blockIndex, long increaseBytes) {
                fetchedBytes[0] += increaseBytes;

                // With no total yet there is no percent, which avoids dividing by zero; the bytes
                // are still counted above.
                if (total[0] == 0) {
                    return;
                }
                // Integer division rounds down: 500 of 2000 bytes gives 500 * 100 / 2000 = 25.
                long percent = fetchedBytes[0] * 100 / total[0];
                Logger.log("OKDownloadManager", "fetchProgress: " + task.f() + ", " + blockIndex + ", " + increaseBytes + ", " + fetchedBytes[0] + ", " + percent);

                if (listen != null) {
                    listen.onProgress((int) percent);
                }
            }

            @Override
            public void g(c_2 task, ol.a_2 status, Exception realCause) {
                Logger.log("OKDownloadManager", "taskEnd: " + task.f() + ", " + ((realCause != null) ? realCause.getMessage() : ((status != null) ? status.name() : null)));
                // A null status, or any end state other than completed, error or canceled, reaches
                // no listener callback.
                if(status != null) {
                    ol.a_2 st = ol.a_2.valueOf(status.name());
                    if (ol.a_2.COMPLETED == st) {
                        Logger.log("OKDownloadManager", "taskEnd: 1111");
                        if (listen != null) {
                            listen.onSuccess(fileP.getAbsolutePath());
                        }
                    } else if (ol.a_2.ERROR == st || ol.a_2.CANCELED == st) {
                        Logger.log("OKDownloadManager", "taskEnd: 2222");
                        if (listen != null) {
                            // Prefers the exception message, which can itself be null, over the
                            // status name.
                            listen.onFailed(realCause != null ? realCause.getMessage() : status.name());
                        }
                    }
                }
            }

            @Override
            public void h(c_2 task, int blockIndex, long contentLength) {
                Logger.log("OKDownloadManager", "fetchEnd: " + task.f() + ", " + blockIndex + ", " + contentLength);
            }

            @Override
            public void i(c_2 task, nl.c_2 info, ol.b_2 cause) {
                Logger.log("OKDownloadManager", "downloadFromBeginning: " + task.f());
            }

            @Override
            public void j(c_2 task, int blockCount, Map<String, List<String>> requestHeaderFields) {
                Logger.log("OKDownloadManager", "connectStart: " + task.f() + ", " + blockCount);
            }

            @Override
            public void k(c_2 task, int responseCode, Map<String, List<String>> responseHeaderFields) {
                Logger.log("OKDownloadManager", "connectTrialEnd: " + task.f() + ", " + responseCode);
            }
        });
    }

    public static boolean isDownloading(String url, String parentPath, String filename) {
        g_2.a_2 status = g_2.c(url,
                parentPath, filename);
        Logger.log("OKDownloadManager", "isDownloading: " + status + ", " + parentPath);
        // Only RUNNING counts; any other status reads as not downloading.
        return status == g_2.a_2.RUNNING;
    }

}
