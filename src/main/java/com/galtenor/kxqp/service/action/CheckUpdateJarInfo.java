/*
 * Queries for jar updates and queues each one for download on the IO thread pool, triggered by the
 * package-prefixed CheckUpdateJarInfo action. A volatile flag makes repeat requests return early
 * while a query is running. Every OTAUpdateInfo returned is wrapped as a JarDownloadInfo inside a
 * DownBean and passed to DownloadManager.
 */
package com.galtenor.kxqp.service.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.compontent.action.ServiceAction;
import com.galtenor.kxqp.OTAUpdateInfo;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.download.DownloadManager;
import com.galtenor.kxqp.download.handle.JarDecorate;
import com.galtenor.kxqp.network.multi.down.model.DownBean;
import com.galtenor.kxqp.thpool.ThreadPool;

import java.util.List;

/**
 * <p>功能描述：</p>
 * 更新jar包
 */
public class CheckUpdateJarInfo extends ServiceAction {
    private static final String TAG = "CheckUpdateJarInfo";

    public static final String ACT_SUFFIX_CHECKUPDATEJARINFO = ".CheckUpdateJarInfo";
    /**
     * Set when a query is queued and cleared in the worker's finally block, so a query that throws
     * still allows later requests.
     */
    volatile boolean querying = false;
    private String packageName;
    public Context mContext;

    @Override
    public void onCreate(Context context) {
        mContext = context;
        packageName = context.getPackageName();
    }

    @Override
    public boolean onStartCommand(Intent intent, String action, int flags) {
        final boolean doAction;
        if (TextUtils.equals(action, packageName + ACT_SUFFIX_CHECKUPDATEJARINFO)) {
            doAction = true;
            // A request that arrives mid-query still returns true, so it counts as handled even
            // though no new query starts.
            if (querying) {
                Log.d(TAG, "CheckUpdateJarInfo: " + querying);
                return doAction;
            }
            querying = true;
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null result means nothing is queued; the two 20000 arguments are
                        // passed to VersionManager as given.
                        List<OTAUpdateInfo> infos = VersionManager.getInstance(mContext).queryUpdateJarInfo(20000,
                                20000);
                        if (infos != null) {
                            for (OTAUpdateInfo info : infos) {
                                JarDecorate.JarDownloadInfo jarDownloadInfo = new JarDecorate.JarDownloadInfo(mContext, info);
                                DownBean downBean = new DownBean(jarDownloadInfo);
                                DownloadManager.getInstance(mContext).downLoad(downBean);
                            }
                        }
                    } finally {
                        querying = false;
                    }
                }
            });
        } else {
            doAction = false;
        }
        return doAction;
    }

    @Override
    public void onStartCommandInit() {

    }

    @Override
    public void onDestroy() {

    }

}
