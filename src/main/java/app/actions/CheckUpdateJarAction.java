package app.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

import app.base.ActionBase;
import app.download2.JarDecorator.JarDownloadInfo;
import app.download.DownloadModuleManager;
import app.download3.DownBean;
import app.qualavik.UpdateInfo2;
import app.qualavik.VersionManager;

public class CheckUpdateJarAction extends ActionBase {
    public Context context;
    public String packageName;
    /**
     * Keeps a second query from starting while one is in flight; the io thread clears it when the
     * query ends, whatever its outcome.
     */
    public volatile boolean updateRunning = false;

    @Override
    public void onCreate(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean handle(Intent intent, String action, int resultCode) {
        if (TextUtils.equals(action, packageName + ".CheckUpdateJarInfo")) {
            // A repeat request while a query runs is still consumed by returning true, but does
            // nothing.
            if (updateRunning) {
                new StringBuilder().append("CheckUpdateJarInfo: ").append(updateRunning);
            } else {
                updateRunning = true;
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VersionManager manager = VersionManager.getInstance(CheckUpdateJarAction.this.context);
                            // Both timeouts are 20000. Every returned entry becomes one download task.
                            List<UpdateInfo2> results = manager.queryUpdateJarInfo(20000, 20000);
                            if (results != null) {
                                for (UpdateInfo2 i : results) {
                                    JarDownloadInfo info = new JarDownloadInfo(context, i);
                                    DownBean bean = new DownBean(info);
                                    DownloadModuleManager.getInstance(context).start(bean);
                                }
                            }
                        } finally {
                            updateRunning = false;
                        }
                    }
                });
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onStart() {
    }
}
