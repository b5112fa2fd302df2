/*
 * Handles download-lifecycle events for game APKs. Each event is turned into an app-local
 * broadcast whose action is the package name plus a suffix, carrying "pkg" and usually "downid",
 * and the cached GameInfo is kept in step. On completion, finishGameDownload checks the file,
 * stores its signature, broadcasts the OBB-check action and hands off to ObbCheckTask on the IO
 * pool. If collectObbUpdates queues an OBB download, the game finishes with that download;
 * otherwise MainPost runs completeDownload on the main thread, which broadcasts completion,
 * promotes pending OBB versions and starts the installer. DownloadReceiver strips the prefix from
 * each action and passes the event to every registered DownHandle.
 */
package app.download2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.data.model.ObbInfo;
import com.galtenor.kxqp.util.FileUtil;
import com.open.netacc.App;

import app.util.AppInfoUtils;
import app.util.GameInfoUtil;
import app.util.ObbInfoUtil;

import app.download.DownloadModuleManager;
import app.download3.DownBean;
import app.download3.DownDecorator;
import app.download3.DownInfo;
import app.qualavik.GameUtil;
import app.stats3.GameEventReporter;
import app.download5.GameInfoCache;
import app.update.ApkInstaller;
import check.Module;
import download.DownloadManager2;
import download2.DownloadUtil;
import log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 使用装饰器模式,可以添加多个类型的扩展
 * 用以游戏下载编排
 * 包含 obb 的编排以及游戏的编排
 * <p>
 */
public class GameDecorator extends DownDecorator {

    private static final String TAG = "GameDecorate";

    /**
     * Used for every broadcast and GameInfo lookup, so it must be set before any lifecycle
     * callback runs.
     */
    public Context context;

    public GameDecorator(Context context) {
        super();
        this.context = context;
        // Chains a GenericDecorator built with this class's tag and the same "game" type that
        // getType returns.
        addDecorator(new GenericDecorator(TAG, getType()));
    }

    /**
     * 补充类型
     */
    @Override
    public String getType() {
        return "game";
    }

    /**
     * Prefixes the suffix with the app's package name, e.g. package "a.b" with ".act.pause" gives
     * "a.b.act.pause"; DownloadReceiver.onReceive strips the same prefix to get back ".act.pause".
     */
    public static String createActionName(Context context, String suffix) {
        return context.getPackageName() + suffix;
    }

    /**
     * Announces the start with pkg and downid, then records the target file path in GameInfo so
     * later completion checks know where the archive is.
     */
    @Override
    public void onStart(DownBean downBean) {
        super.onStart(downBean);
        GameDownInfo gameDownInfo = new GameDownInfo(downBean.downInfo);
        Intent intentDowning = new Intent(createActionName(context, ".act.downing"));
        intentDowning.putExtra("pkg", gameDownInfo.packageName);
        intentDowning.putExtra("downid", downBean.getIdentification());
        context.sendBroadcast(intentDowning);

        GameInfo gameInfo = GameInfoCache.Companion.getGameInfo(context, gameDownInfo.packageName);
        gameInfo.downPath = gameDownInfo.filePath;
        gameInfo.update(context);
        // A start for a package that is already installed is reported as an update.
        if (AppInfoUtils.isPackageInstalled(context, gameDownInfo.packageName)) {
            GameEventReporter.getInstance(context).reportUpdateSuccess();
        }
    }

    /**
     * Each chunk of byteAdd bytes feeds the per-package speed sample and produces one progress
     * broadcast.
     */
    @Override
    public void onProgress(DownBean downBean, long byteAdd) {
        super.onProgress(downBean, byteAdd);
        Intent intent = new Intent(createActionName(context, ".act.progress"));
        GameDownInfo gameDownInfo = new GameDownInfo(downBean.downInfo);
        intent.putExtra("pkg", gameDownInfo.packageName);
        // The "curretProgress" key must match the key DownloadReceiver reads; total size comes
        // from GameDownInfo.size, not from the bean.
        intent.putExtra("curretProgress", downBean.getCompletedSize());
        intent.putExtra("speed", DownSpeedMonitor.computeSpeed(gameDownInfo.packageName, downBean.getIdentification(), byteAdd));
        intent.putExtra("size", gameDownInfo.size);
        intent.putExtra("downid", downBean.getIdentification());

        context.sendBroadcast(intent);
    }

    /**
     * Also reached from onError's retry path. Only "pkg" is sent, so receivers find no downid for
     * pauses.
     */
    @Override
    public void onPause(DownBean downBean) {
        super.onPause(downBean);
        Intent intentPause = new Intent(createActionName(context, ".act.pause"));
        GameDownInfo gameDownInfo = new GameDownInfo(downBean.downInfo);
        intentPause.putExtra("pkg", gameDownInfo.packageName);
        context.sendBroadcast(intentPause);
        GameEventReporter.getInstance(context).reportLaunchPause();

    }

    @Override
    public void onStateChanged(DownBean old, DownBean downBean) {
        super.onStateChanged(old, downBean);
    }

    /**
     * The notify argument true becomes ObbCheckTask's ad flag, which makes completeDownload report
     * the completion event.
     */
    @Override
    public void onComplete(DownBean downBean) {
        super.onComplete(downBean);

        GameDownInfo gameDownInfo = new GameDownInfo(downBean.downInfo);
        finishGameDownload(context, gameDownInfo, downBean.getIdentification(), true);

        // Drops the package's speed samples so a later download of the same package starts its
        // speed calculation afresh.
        DownSpeedMonitor.speedSamples.remove(gameDownInfo.packageName);
    }

    /**
     * Static so the same completion flow can run outside a decorator instance. The signature is
     * stored and saved before the OBB check is queued, so the task sees the updated GameInfo.
     */
    public static void finishGameDownload(Context context, GameDownInfo downInfo, String identification, boolean notify) {
        String pkg = downInfo.packageName;
        GameInfo gameInfo = GameInfoCache.Companion.getGameInfo(context, pkg);
        boolean completed = DownloadUtil.isDownloadComplete(context, gameInfo);
        // DownloadUtil decides completeness from GameInfo; on an incomplete download no broadcast
        // is sent and no OBB check runs.
        if (!completed) {
            // 下载不完整的情况下，不做任何动作
            return;
        }
        gameInfo.sign = GameUtil.getArchiveSignature(context, downInfo.filePath);
        gameInfo.update(context);
        //发完成广播-提示obb下载
        sendCheckObbBroadcast(context, pkg, identification);
        // The OBB check hashes files, so it runs on the IO pool rather than the caller's thread.
        ThreadPool.io(new ObbCheckTask(context, downInfo, notify));
    }

    /**
     * Clears downPath to show no APK download is in progress. Pending OBB versions are promoted
     * only when higher: updateMainObbVer 5 over mainObbVer 3 sets mainObbVer to 5, while an equal
     * or lower value leaves it unchanged.
     */
    public static void completeDownload(Context context, String packageName, boolean ad) {
        Intent intent = new Intent(createActionName(context, ".act.completed"));
        intent.putExtra("pkg", packageName);
        context.sendBroadcast(intent);
        GameInfo gameInfo = GameInfoCache.Companion.getGameInfo(context, packageName);
        gameInfo.downPath = null;
        if (gameInfo.updateMainObbVer > gameInfo.mainObbVer) {
            gameInfo.mainObbVer = gameInfo.updateMainObbVer;
        }
        if (gameInfo.updatePatchObbVer > gameInfo.patchObbVer) {
            gameInfo.patchObbVer = gameInfo.updatePatchObbVer;
        }
        gameInfo.update(context);

        // Installs the base APK when the package is missing or GameInfo says an update is needed;
        // an installed, current package gets only the broadcast.
        if (!AppInfoUtils.isInstalledCompat(context, packageName) || gameInfo.needUpdate(context)) {
            new ApkInstaller(packageName, GameInfoUtil.getBaseApkPath(context, packageName)).install(context);
        }
        if (ad) {
            GameEventReporter.getInstance(context).reportEvent10000(packageName);
        }
    }

    @Override
    public void onCancel(DownBean downBean) {
        super.onCancel(downBean);

    }

    /**
     * A retryable failure is reset and shown to listeners as a pause. A final failure sends the
     * error broadcast with the bean's error list as a string.
     */
    @Override
    public void onError(DownloadManager2 manager, DownBean downBean) {
        super.onError(manager, downBean);
        if (downBean.isRetryable()) {
            Logger.d(TAG, downBean.toString());
            // repairTime is read before reset() and written back plus one, so the retry count
            // carries over the reset, e.g. 2 becomes 3.
            int retryTime = downBean.repairTime;
            downBean.reset();
            downBean.repairTime = retryTime + 1;
            onPause(downBean);
        } else {
            Intent intent = new Intent(createActionName(context, ".act.error"));
            GameDownInfo gameDownInfo = new GameDownInfo(downBean.downInfo);
            intent.putExtra("pkg", gameDownInfo.packageName);
            intent.putExtra("downid", downBean.getIdentification());
            intent.putExtra("errorInfo", downBean.errorInfos.toString());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Runs on the IO pool after a game download finishes. When an OBB download was started,
     * completion is left to that download; otherwise the game is completed on the main thread.
     */
    public static class ObbCheckTask implements Runnable {

        private final Context context;
        private final GameDownInfo downInfo;
        /**
         * Taken from finishGameDownload's notify argument and passed on to completeDownload.
         */
        private final boolean ad;

        public ObbCheckTask(Context context, GameDownInfo downInfo, boolean ad) {
            this.context = context;
            this.downInfo = downInfo;
            this.ad = ad;
        }

        @Override
        public void run() {
            // first check if obb downloaded
            boolean obbChecked = prepareObbUpdate(context, downInfo);
            if (obbChecked) {
                // 去触发obb下载
                // 这里不处理完成的任务
            } else {
                // 不包含obb的情况
                //成为主线程调用的方法
                ThreadPool.mainThread(new MainPost(this));
            }
        }

    }

    /**
     * Carries the finished ObbCheckTask to the main thread so that completeDownload's broadcast
     * and installer start run there.
     */
    public static class MainPost implements Runnable {

        private final ObbCheckTask obbCheckTask;

        public MainPost(ObbCheckTask task) {
            obbCheckTask = task;
        }

        @Override
        public void run() {
            completeDownload(obbCheckTask.context, obbCheckTask.downInfo.packageName, obbCheckTask.ad);
        }
    }

    public static boolean prepareObbUpdate(Context context, GameDownInfo gameDownInfo) {
        return collectObbUpdates(context, gameDownInfo);
    }

    /**
     * Checks each OBB entry for the downloaded package and version against the files on disk and
     * the stored records. If a main or patch file is needed, one OBB download is started and true
     * is returned; false means nothing has to be fetched.
     */
    public static boolean collectObbUpdates(Context context, GameDownInfo gameDownInfo) {
        GameInfo gameInfo = GameInfoCache.Companion.getGameInfo(context, gameDownInfo.packageName);
        ObbInfoUtil.ObbRequest obbRequest = new ObbInfoUtil.ObbRequest().setLibName(gameDownInfo.packageName).setVersion(gameDownInfo.versionCode);
        List<ObbInfo> infos = obbRequest.buildDownloadList(context);
        ObbInfo mainInfo = null, patchInfo = null;
        // Records the downloaded version in GameInfo; it is saved here only if a later update call
        // in this loop runs.
        gameInfo.versionCode = gameDownInfo.versionCode;
        for (ObbInfo info : infos) {
            // Entries for other packages are skipped, so only this game's OBBs are checked.
            if (!TextUtils.equals(info.packageName, gameDownInfo.packageName)) {
                continue;
            }
            File mainObbFile = new File(ObbInfoUtil.getObbFilePath(context, info.packageName, info.name, info.versioncode));
            File patchObbFile = new File(ObbInfoUtil.getPatchDiffPath(context, info));
            boolean needUpdate = false;
            boolean patchExisted = patchObbFile.isFile() && patchObbFile.exists();
            boolean mainObbExisted = mainObbFile.isFile() && mainObbFile.exists();
            ObbInfo oldInfo = ObbInfo.parseInfoFromDb(context, info.packageName, info.name, info.versioncode);
            // A patch diff with no main file is kept only if it is still usable. Its md5 is
            // recomputed only when the stored md5 or modification time no longer matches. A bad
            // hash or a failed patcher check deletes both the file and its database record.
            if (!mainObbExisted && patchExisted) {
                // 补丁文件校验不通过或无法使用时删除
                boolean patchInvalid = false;
                if (!(TextUtils.equals(oldInfo.pathchMd5, info.pathchMd5)
                        && oldInfo.lastModifyTime == patchObbFile.lastModified())) {
                    String patchMd5 = FileUtil.computeFileMd5(patchObbFile.getAbsolutePath());
                    patchInvalid = !TextUtils.equals(patchMd5, info.pathchMd5);
                }
                if (patchInvalid || !ObbDecorate.isPatcherSuccess(context, info, patchObbFile.getAbsolutePath())) {
                    FileUtil.deleteFile(patchObbFile.getAbsolutePath());
                    oldInfo.delete(context);
                }
            }
            if (mainObbFile.isFile() && mainObbFile.exists()) {
                // Because && binds tighter than ||, the file is accepted if the stored md5 and
                // modification time both match, or else if a freshly computed md5 matches;
                // short-circuiting skips hashing when the stored values match.
                if (TextUtils.equals(oldInfo.md5, info.md5) && oldInfo.lastModifyTime == mainObbFile.lastModified()
                        || TextUtils.equals(FileUtil.computeFileMd5(mainObbFile.getAbsolutePath()), info.md5)) {
                    // download complete;
                    if (oldInfo.lastModifyTime != mainObbFile.lastModified() || !TextUtils.equals(oldInfo.md5, info.md5)) {
                        // 需要修改最后修改的时间
                        info.lastModifyTime = mainObbFile.lastModified();
                        info.update(context);
                    }
                } else {
                    // A main file that fails both checks is deleted with its record and marked for
                    // download.
                    needUpdate = true;
                    FileUtil.deleteFile(mainObbFile.getAbsolutePath());
                    oldInfo.delete(context);
                }
            } else {
                needUpdate = true;
            }

            if (needUpdate) {
                // 需要下载
                if (TextUtils.equals(info.name, "main")) {
                    // If the downloaded version is the pending update, e.g. both are 120, the OBB
                    // version goes into the update field, which completeDownload promotes later;
                    // otherwise it becomes the current version straight away.
                    if (gameDownInfo.getVersionCode() == gameInfo.updateVersionCode) {
                        gameInfo.updateMainObbVer = info.versioncode;
                    } else {
                        gameInfo.mainObbVer = info.versioncode;
                    }
                    gameInfo.update(context);
                    // With several "main" entries, the last one that needs downloading is used.
                    mainInfo = info;
                } else if (TextUtils.equals(info.name, "patch")) {
                    if (gameDownInfo.getVersionCode() == gameInfo.updateVersionCode) {
                        gameInfo.updatePatchObbVer = info.versioncode;
                    } else {
                        gameInfo.patchObbVer = info.versioncode;

                    }
                    gameInfo.update(context);
                    patchInfo = info;
                }
            }
        }
        ObbDecorate.ObbDownInfo obbDownInfo = null;
        // Main and patch are combined into one download, with the patch size (0 when there is no
        // patch) passed in; a patch alone becomes its own download.
        if (mainInfo != null) {
            obbDownInfo = new ObbDecorate.ObbDownInfo();
            obbDownInfo.fillFromObb(context, mainInfo, patchInfo, patchInfo == null ? 0 : patchInfo.size, 0);
        } else {
            if (patchInfo != null) {
                obbDownInfo = new ObbDecorate.ObbDownInfo();
                obbDownInfo.fillFromObb(context, patchInfo, null, 0, 0);
            }
        }
        if (obbDownInfo == null) {
            return false;
        } else {
            DownloadModuleManager manager = DownloadModuleManager.getInstance(context);
            // The OBB download is queued through DownloadModuleManager; its completion, not this
            // task, finishes the game.
            manager.start(new DownBean(obbDownInfo));
            return true;
        }

    }

    /**
     * DownloadReceiver clears the package's recorded download ids when this broadcast carries a
     * non-empty identification.
     */
    public static void sendCheckObbBroadcast(Context context, String pkg, String identification) {
        Intent intent = new Intent(createActionName(context, ".act.check.obb"));
        intent.putExtra("pkg", pkg);
        intent.putExtra("downid", identification);
        context.sendBroadcast(intent);
    }

    public static void sendAppUpdateBroadcast(Context context, ArrayList<String> pkgs) {
        new StringBuilder().append("sendAppUpdate: ").append(pkgs);
        // Builds the action by hand; it is the same string createActionName would give for
        // ".act.app.update".
        Intent intent = new Intent(context.getPackageName() + ".act.app.update");
        intent.putStringArrayListExtra("pkgs", pkgs);
        context.sendBroadcast(intent);
    }

    /**
     * Game download record whose version and package are also kept in the JSON extra as
     * {"ver":…,"pkg":…}, so they can be rebuilt from a plain DownInfo.
     */
    public static class GameDownInfo extends DownInfo {

        public long versionCode;
        public String packageName;
        public boolean ready = false;
        public boolean isSfc;
        public boolean isHas;

        /**
         * Game records use priority 1; jar records set 2.
         */
        public GameDownInfo() {
            type = "game";
            priority = 1;
        }

        /**
         * Copies the generic fields, then reads version and package from extra. Missing keys give
         * 0 and ""; any parse exception is logged and leaves them at 0 and null.
         */
        public GameDownInfo(DownInfo downInfo) {
            downInfo.copyTo(this);
            try {
                JSONObject jsonObject = new JSONObject(this.extra);
                this.versionCode = jsonObject.optLong("ver");
                this.packageName = jsonObject.optString("pkg");
            } catch (Exception e) {
                Logger.fatal("GameDownInfo", "parseFromDownInfo error");
                e.printStackTrace();
            }
        }

        /**
         * saveName becomes the file path and md5 becomes checkData, checked by the method Module
         * supplies. The int version is widened to long and also written into extra.
         */
        public void initialize(String packageName, long size, String md5, String downUrl, int versionCode, String saveName) {
            filePath = saveName;
            this.size = size;
            checkMethod = new Module().getCheckMethod();
            checkData = md5;
            downloadUrl = downUrl;
            JSONObject object = new JSONObject();
            try {
                this.versionCode = versionCode;
                this.packageName = packageName;
                object.put("ver", versionCode);
                object.put("pkg", packageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            extra = object.toString();
        }

        /**
         * 判断当前的base.apk的md5和预留的md5是否对上
         */
        public boolean isApkValid(Context context) {
            File baseFile = new File(this.filePath);
            // Hashes the whole file, so calls cost time in proportion to the APK's size.
            return baseFile.isFile() && baseFile.exists() && TextUtils.equals(FileUtil.computeFileMd5(this.filePath), this.checkData);
        }

        public String getPackageName() {
            return packageName;
        }

        public long getVersionCode() {
            return versionCode;
        }


    }

    /**
     * Listener side of the game broadcasts. Handlers live in a HashSet, so adding the same handle
     * twice keeps one entry, and each received action is passed to every stored handle.
     */
    public static class DownloadReceiver extends BroadcastReceiver {

        public final Set<DownHandle> handlers = new HashSet<>();

        public void removeHandler(DownHandle handle) {
            handlers.remove(handle);
            new StringBuilder().append("removeDownHandle: ").append(handlers.size());
        }

        public void addHandler(DownHandle handle) {
            new StringBuilder().append("addDownHandle: ").append(handlers.size());
            handlers.add(handle);
        }

        /**
         * Adds all twelve actions to the caller's filter; registering the receiver with that
         * filter is left to the caller.
         */
        public void registerActions(Context context, IntentFilter filter) {
            filter.addAction(createActionName(context, ".act.progress"));
            filter.addAction(createActionName(context, ".act.error"));
            filter.addAction(createActionName(context, ".act.downing"));
            filter.addAction(createActionName(context, ".act.pause"));
            filter.addAction(createActionName(context, ".act.completed"));
            filter.addAction(createActionName(context, ".act.check.obb"));
            filter.addAction(createActionName(context, ".act.check.md5"));
            filter.addAction(createActionName(context, ".act.waitinstall"));
            filter.addAction(createActionName(context, ".act.installed"));
            filter.addAction(createActionName(context, ".act.uninstalled"));
            filter.addAction(createActionName(context, ".act.vpn.app"));
            filter.addAction(createActionName(context, ".act.app.update"));
        }

        public boolean hasHandler(DownHandle download) {
            return handlers.contains(download);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String prefix = context.getPackageName();
            // Strips the package prefix, e.g. "a.b.act.error" becomes ".act.error". A null action
            // becomes "null", and actions with no case, such as ".act.waitinstall", reach default
            // and are ignored.
            action = ("" + action).replaceAll("^" + prefix, "");
            String downid = intent.getStringExtra("downid");
            // Every handler call gets this extra holding downid plus any action-specific keys
            // added below.
            JSONObject extra = new JSONObject();
            try {
                extra.put("downid", downid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String pkg = intent.getStringExtra("pkg");
            Iterator<DownHandle> iterator = handlers.iterator();
            Logger.d(TAG, "action=" + action);
            switch (action) {
                case ".act.error":
                    try {
                        extra.put("errorInfo", intent.getStringExtra("errorInfo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    while (iterator.hasNext()) {
                        iterator.next().onFailed(pkg, extra);
                    }
                    break;
                case ".act.progress":
                    // Adds the id to the package's list in App only if it is not already there, so
                    // repeated progress broadcasts do not pile up duplicates.
                    if (!TextUtils.isEmpty(downid)) {
                        if (!App.getDownloadIds(pkg).contains(downid)) {
                            App.getDownloadIds(pkg).add(downid);
                        }
                    }
                    try {
                        extra.put("speed", intent.getLongExtra("speed", 0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    while (iterator.hasNext()) {
                        iterator.next().onProgressUpdate(intent.getStringExtra("pkg"),
                                intent.getLongExtra("curretProgress", 0), intent.getLongExtra("size", 0), extra);
                    }
                    break;
                case ".act.downing":
                    if (!TextUtils.isEmpty(downid)) {
                        GameEventReporter.getInstance(context).reportOnceCandidate(pkg);
                        App.getDownloadIds(pkg).add(downid);
                    }
                    while (iterator.hasNext()) {
                        iterator.next().onDowning(pkg, extra);
                    }
                    break;
                case ".act.pause":
                    while (iterator.hasNext()) {
                        iterator.next().onPaused(pkg, extra);
                    }
                    break;
                case ".act.completed":
                    // Clears all recorded ids for the package, but only when the broadcast carries
                    // a downid.
                    if (!TextUtils.isEmpty(downid)) {
                        App.getDownloadIds(pkg).clear();
                    }
                    new StringBuilder().append("onReceive: ").append(extra);
                    while (iterator.hasNext()) {
                        iterator.next().onCompleted(pkg, extra);
                    }
                    break;
                case ".act.check.obb":
                    if (!TextUtils.isEmpty(downid)) {
                        App.getDownloadIds(pkg).clear();
                    }
                    while (iterator.hasNext()) {
                        iterator.next().onObbCheck(pkg, extra);
                    }
                    break;
                case ".act.check.md5":
                    while (iterator.hasNext()) {
                        iterator.next().onCheckMd5(pkg);
                    }
                    break;
                case ".act.installed":
                    // Refreshes the cached GameInfo and applies update info from the installed app
                    // before telling handlers.
                    GameInfo gameInfo = GameInfoCache.Companion.getGameInfo(context, pkg);
                    gameInfo.setInstalled(context, false);
                    GameInfoUtil.applyUpdateInfo(context, AppInfoUtils.getAppInfo(context, pkg));
                    while (iterator.hasNext()) {
                        iterator.next().onInstalled(pkg);
                    }
                    break;
                case ".act.uninstalled":
                    while (iterator.hasNext()) {
                        iterator.next().onUninstalled(pkg);
                    }
                    break;
                case ".act.vpn.app":
                    // Handlers get null when "acc_app_info" is missing or is not valid JSON.
                    String appString = intent.getStringExtra("acc_app_info");
                    JSONObject appInfo = null;
                    if (!TextUtils.isEmpty(appString)) {
                        try {
                            appInfo = new JSONObject(appString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    while (iterator.hasNext()) {
                        iterator.next().onVpnApp(appInfo);
                    }
                    break;
                case ".act.app.update":
                    ArrayList<String> packages = intent.getStringArrayListExtra("pkgs");
                    // A missing list is replaced by an empty one, so onAppUpdate always gets a
                    // non-null list.
                    if (packages == null) {
                        packages = new ArrayList<>();
                    }
                    new StringBuilder().append("deleteDownload: ").append(".act.app.update").append("\t").append(packages);
                    while (iterator.hasNext()) {
                        iterator.next().onAppUpdate(packages);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * One callback for each action DownloadReceiver handles. The extra arguments carry "downid"
     * plus "errorInfo" for failures and "speed" for progress.
     */
    public interface DownHandle {
        void onProgressUpdate(String pkg, long curr, long size, JSONObject extra);

        void onDowning(String pkg, JSONObject extra);

        void onPaused(String pkg, JSONObject extra);

        void onCompleted(String pkg, JSONObject extra);

        void onFailed(String pkg, JSONObject jsonObject);

        void onObbCheck(String pkg, JSONObject extra);

        void onCheckMd5(String pkg);

        void onInstalled(String pkg);

        void onUninstalled(String pkg);

        void onVpnApp(JSONObject ext);

        void onAppUpdate(List<String> pkg);
    }
}
