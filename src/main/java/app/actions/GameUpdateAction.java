package app.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mibelor.na.R;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.download.bean.DownloadResponse;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.FileSizeFormatter;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.util.ToastUtil;

import app.base.ActionBase;
import app.download2.GameDecorator;
import app.download2.GameDecorator.GameDownInfo;
import app.download5.GameInfoCache;
import download2.DownloadUtil;
import app.log.Logger;
import app.repository.GameListQuery;
import app.stats3.GameEventReporter;
import app.store.PendingPackageStore;
import app.util.ApkVersionInfo;
import app.util.AppInfoUtils;
import app.util.GameInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 类名：GameUpdateAction
 * <p>
 * 功能描述：检查并提示游戏更新
 */
public class GameUpdateAction extends ActionBase {
    /**
     * Cleared after each check finishes; nothing in this class sets it.
     */
    public static boolean updating;
    public Context context;
    public String packageName;

    /**
     * The action must match the one handle tests: package name plus ".act.update".
     */
    public static void startUpdateService(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".act.update");
        intent.setClass(context, SmtServService.class);
        try {
            context.startService(intent);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static void saveLastRequestTime(Context context, long time) {
        SpUtils.getInstance(context, "gameUpdate").putLong("lastRequestTime", time);
    }

    @Override
    public void onStart() {
    }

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
        if (TextUtils.equals(action, packageName + ".act.update")) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    checkGameUpdates();
                    // The request time is saved even when the check stopped early on a network
                    // error.
                    saveLastRequestTime(context, System.currentTimeMillis());
                    updating = false;
                }
            });
            return true;
        }
        return false;
    }

    public void checkGameUpdates() {
        // Mode 1 selects the games to check.
        ArrayList<GameInfo> games = new GameListQuery()
                .setMode(1).loadGames(context);

        List<GameDownInfo> gameResults = new ArrayList<>();

        List<DownloadResponse> response = new GameInfoUtil.PkgQuery()
                .forGames(context, games).fetchResponses(context);
        // A null response means the query failed; an error toast is shown and nothing is marked
        // for update.
        if (response == null) {
            ToastUtil.showToast(context, R.string.prompt_net_error_empty);
            return;
        }
        for (DownloadResponse resp : response) {
            List<GameDownInfo> multi = DownloadUtil.createDownloadTasks(resp, context);
            // Only the first task of each response is kept, so a game split into several tasks
            // counts once.
            if (!multi.isEmpty()) {
                gameResults.add(multi.get(0));
            }
        }
        Iterator<GameDownInfo> iterator = gameResults.iterator();
        ArrayList<String> updated = new ArrayList<>();

        Set<String> packageNames = PendingPackageStore.load(context);
        while (iterator.hasNext()) {
            GameDownInfo next = iterator.next();
            GameInfo info = GameInfoCache.Companion.getGameInfo(context, next.getPackageName());

            // drop the package from the stored set once it shows up in the results
            if (packageNames.contains(info.packageName)) {
                packageNames.remove(info.packageName);
                // The set is saved after every removal, so the store keeps the progress even if a
                // later step throws.
                PendingPackageStore.save(context, packageNames);
            }

            // Only a strictly higher server version counts, e.g. local 120 and server 121 marks an
            // update, while equal or lower versions are ignored.
            if (next.getVersionCode() > info.versionCode) {
                info.updateVersionCode = next.getVersionCode();
                info.update(context);
                updated.add(next.getPackageName());

                /** 判断已下载的安装包版本号与最新的版本号是否一致*/
                String path = GameInfoUtil.getBaseApkPath(context, info.packageName);
                ApkVersionInfo appInfo = null;
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        appInfo = AppInfoUtils.getAppInfoFromApk(context, path);
                    }
                }
                // A downloaded apk whose version differs from the new update version is deleted so
                // a stale package is not installed; an apk whose info cannot be read is kept.
                if (path != null && new File(path).exists()&& appInfo != null && appInfo.versionCode != info.updateVersionCode) {
                    DownloadUtil.deleteApkFiles(context, info.packageName);
                }

                GameEventReporter.getInstance(context).reportEvent17000(info.packageName);

                Logger.d("RequestUpdateApkInfo", "can update: " + info.name
                        + ", isMulti=" + next.isSfc
                        + ", size=" + FileSizeFormatter.formatFileSize(context, next.size));
            }
        }
        // One broadcast lists all updated packages; none is sent when nothing changed.
        if (!updated.isEmpty()) {
            //提示更新
            GameDecorator.sendAppUpdateBroadcast(context, updated);
        }
    }
}
