/*
 * Turns download callbacks for game APKs into broadcasts inside the app and, once an APK is done,
 * checks its OBB expansion files before installing. Each callback builds an Intent whose action is
 * the app package name plus an ACT_ suffix, with the game package and download id as extras. On
 * completion, handleCompleted saves the APK signature, announces the OBB check, then verifies OBB
 * files on an IO thread and queues any that are missing. Only when nothing is queued does it go
 * back to the UI thread and finish through whenGameCanPlay. Receiver strips the prefix from
 * incoming actions and passes each event to every registered DownHandle.
 */
package com.galtenor.kxqp.download.handle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import app.update.ApkInstaller;
import com.galtenor.kxqp.download.DownloadManager;
import com.galtenor.kxqp.network.multi.down.DownManager;
import com.galtenor.kxqp.network.multi.down.check.Md5Check;
import com.galtenor.kxqp.network.multi.down.model.DownBean;
import com.galtenor.kxqp.network.multi.down.model.DownDecorate;
import com.galtenor.kxqp.network.multi.down.model.DownInfo;
import com.galtenor.kxqp.statistics.StaticsAction;
import com.galtenor.kxqp.support.GlobalGameInfoManager;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.data.model.ObbInfo;
import com.galtenor.kxqp.util.AppInfoUtils;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.GameInfoUtil;
import com.galtenor.kxqp.util.ObbInfoUtil;
import com.galtenor.kxqp.util.log.LogUtil;
import com.open.netacc.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDecorate extends DownDecorate {
    private static final String TAG = "GameDecorate";
    //下载中
    public static final String ACT_DOWNING = ".act.downing";
    //暂停下载
    public static final String ACT_PAUSE = ".act.pause";
    //下载错误
    public static final String ACT_ERROR = ".act.error";
    //下载进度
    public static final String ACT_PROGRESS = ".act.progress";
    //下载完成->检测obb
    public static final String ACT_CHECKOBB = ".act.check.obb";
    //检测MD5
    public static final String ACT_CHECKMD5 = ".act.check.md5";
    //下载完成，可以开始游戏
    public static final String ACT_COMPLETED = ".act.completed";
    //vpn连接状态切换
    public static final String ACT_VPN_APP = ".act.vpn.app";
    //等待安装
    public static final String ACT_WAITINSTALL = ".act.waitinstall";
    //已安装
    public static final String ACT_INSTALLED = ".act.installed";
    //已卸载
    public static final String ACT_UNINSTALLED = ".act.uninstalled";
    //oatupdate 更新应用
    public static final String ACT_APP_UPDATE = ".act.app.update";
    /**
     * Used by every callback to send broadcasts and to read and save GameInfo records.
     */
    Context context;

    public GameDecorate(Context context) {
        this.context = context;
        // Stacks a LogDecorate so the same events are also logged; getType returns a constant, so
        // it yields "game" even though it runs inside the constructor.
        addDecorate(new LogDecorate(TAG, getType()));
    }

    /**
     * Prefixing with the package name keeps the actions specific to this app; for package "a.b",
     * ACT_PAUSE becomes "a.b.act.pause".
     */
    public static String getWholeAction(Context context, String action) {
        return context.getPackageName() + action;
    }

    @Override
    public void whenDontDownLoad(DownBean downBean, DownBean curDownBean) {
        super.whenDontDownLoad(downBean, curDownBean);
    }

    /**
     * Announces that the download is running, with its id, and records in GameInfo where the APK
     * is being written; whenGameCanPlay sets downPath back to null.
     */
    @Override
    public void goOn(DownBean downBean) {
        super.goOn(downBean);
        Info info = new Info(downBean.mDownInfo);
        Intent intent = new Intent(getWholeAction(context, ACT_DOWNING));
        intent.putExtra(Info.KEY_PKG, info.packageName);
        intent.putExtra(DownHandle.KEY_DOWNID, downBean.getIndentification());
        context.sendBroadcast(intent);

        GameInfo gameInfo = GlobalGameInfoManager.Companion.getGameInfo(context, info.packageName);
        gameInfo.downPath = info.filePath;
        gameInfo.update(context);

        // If the package is already installed, this download replaces it, so it is counted as a
        // game update.
        if (AppInfoUtils.IsInstall(context, info.packageName)) {
            StaticsAction.getInstance(context).GAME_UPDATE();
        }
    }

    @Override
    public void pause(DownBean downBean) {
        super.pause(downBean);
        // Only the package is sent, with no download id, so the Receiver gives pause handlers a
        // JSON object without "downid".
        Intent intent = new Intent(getWholeAction(context, ACT_PAUSE));
        intent.putExtra(Info.KEY_PKG, new Info(downBean.mDownInfo).packageName);
        context.sendBroadcast(intent);

        StaticsAction.getInstance(context).PAUSE_GAME();
    }

    @Override
    public void whenError(DownManager downManager, DownBean downBean) {
        super.whenError(downManager, downBean);
        // A repairable failure is not reported as an error: the bean is reset and reported as a
        // pause instead.
        if (downBean.canReapir()) {
            LogUtil.d(TAG, downBean.toString());
            // repairTime is read before resetDown and written back plus one afterwards, so the
            // count carries over the reset; a bean at 0 leaves with 1.
            int time = downBean.repairTime;
            downBean.resetDown();
            downBean.repairTime = time + 1;
            pause(downBean);
            return;
        }
        // Reached only when no repair is allowed; the error details travel as the text form of
        // errorInfos.
        Intent intent = new Intent(getWholeAction(context, ACT_ERROR));
        intent.putExtra(Info.KEY_PKG, new Info(downBean.mDownInfo).packageName);
        intent.putExtra(DownHandle.KEY_DOWNID, downBean.getIndentification());
        intent.putExtra(DownHandle.KEY_ERROR_INFO, downBean.errorInfos.toString());
        context.sendBroadcast(intent);
    }

    @Override
    public void notifyProgressChange(DownBean downBean, long curPos) {
        super.notifyProgressChange(downBean, curPos);
        Intent intent = new Intent(getWholeAction(context, ACT_PROGRESS));
        Info info = new Info(downBean.mDownInfo);
        intent.putExtra(Info.KEY_PKG, info.packageName);
        intent.putExtra(Info.KEY_CURRENT_POSITION, downBean.getCurrentPos());
        // Speed.getSpeed is given the package and the new position; its per-package entry is
        // removed in whenDownLoadCompleted.
        intent.putExtra(Info.KEY_SPEED, Speed.getSpeed(info.packageName, curPos));
        intent.putExtra(Info.KEY_SIZE, info.size);
        intent.putExtra(DownHandle.KEY_DOWNID, downBean.getIndentification());
        context.sendBroadcast(intent);
    }

    @Override
    public void noDownloadTask() {
        super.noDownloadTask();
    }

    @Override
    public void whenWriteToLocal(DownBean downBean) {
        super.whenWriteToLocal(downBean);
    }

    @Override
    public void whenDownLoadCompleted(DownBean downBean) {
        super.whenDownLoadCompleted(downBean);
        Info info = new Info(downBean.mDownInfo);
        // needInstall is true here, so a finished download is counted as a success once the game
        // can be played.
        handleCompleted(context, info, downBean.getIndentification(), true);
        // Drops this package's speed entry so a later download of it does not reuse old speed
        // data.
        Speed.speedMap.remove(info.packageName);
    }

    /**
     * Usable without a decorator instance; needInstall only decides whether whenGameCanPlay counts
     * a download success.
     */
    public static void handleCompleted(Context context, Info gameDownInfo, String downId, boolean needInstall) {
        String pkg = gameDownInfo.packageName;
        GameInfo gameInfo = GlobalGameInfoManager.Companion.getGameInfo(context, pkg);
        // The signature is read from the finished APK file and saved before any OBB work starts.
        gameInfo.sign = GameUtil.getSignStr(context, gameDownInfo.filePath);
        gameInfo.update(context);
        sendCheckObbBroadcast(context, pkg, downId);
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The OBB check may hash large files, so it runs on the IO pool; a true result
                // means an OBB download was queued and whenGameCanPlay is not called here.
                boolean startDownload = startDownloadObb(context, gameDownInfo);
                //没有缺失的obb
                if (!startDownload) {
                    // Broadcasting and starting the install are posted back to the UI thread.
                    ThreadPool.ui(new Runnable() {
                        @Override
                        public void run() {
                            whenGameCanPlay(context, gameDownInfo.packageName, needInstall);
                        }
                    });
                }
            }
        });
    }

    /**
     * 游戏下载
     */
    public static void whenGameCanPlay(Context context, String pkg, boolean needInstall) {
        // Tells listeners the game is ready, then clears downPath, raises the stored OBB versions
        // to any pending update versions, saves, and installs from the APK cache path when needed.
        Intent intent = new Intent(getWholeAction(context, ACT_COMPLETED));
        intent.putExtra(Info.KEY_PKG, pkg);
        context.sendBroadcast(intent);
        //清除游戏下载路径
        GameInfo gameInfo = GlobalGameInfoManager.Companion.getGameInfo(context, pkg);
        gameInfo.downPath = null;
        //检查obb版本号
        if (gameInfo.updateMainObbVer > gameInfo.mainObbVer) {
            gameInfo.mainObbVer = gameInfo.updateMainObbVer;
        }
        if (gameInfo.updatePatchObbVer > gameInfo.patchObbVer) {
            gameInfo.patchObbVer = gameInfo.updatePatchObbVer;
        }
        gameInfo.update(context);
        // The install starts when the package is missing on the device or GameInfo reports that an
        // update is needed; otherwise the app is left as it is.
        if (!AppInfoUtils.isExist(context, pkg) || gameInfo.needUpdate(context)) {
            new ApkInstaller(pkg, GameInfoUtil.getApkCachePath(context, pkg)).install(context);
        }
        // The install above does not depend on this flag; the flag only controls the success
        // statistic.
        if (needInstall) {
            StaticsAction.getInstance(context).DOWNLOAD_SUCCESSS(pkg);
        }
    }

    /**
     * 下载游戏缺失的obb，返回是否开始下载
     */
    private static boolean startDownloadObb(Context context, Info info) {
        // Checks each expected OBB entry for this package, validates the local main file and any
        // patch file, deletes what fails, and keeps at most one "main" and one "patch" entry to
        // download, the last match of each name winning. It returns true only when a download was
        // handed to DownloadManager.
        GameInfo gameInfo = GlobalGameInfoManager.Companion.getGameInfo(context, info.packageName);
        // The expected OBB entries come from a query keyed by package name and APK version.
        List<ObbInfo> obbInfos = new ObbInfoUtil.QueryObbDownloadInfoBuild().setLibName(info.packageName)
                .setVersionCode(info.ver).buildToDownInfo(context);
        // In this method these values are saved only by the update calls below, which run only
        // when an OBB must be downloaded.
        gameInfo.versionCode = info.ver;
        gameInfo.size = info.size;
        ObbInfo patchObbInfo = null;
        ObbInfo obbInfo = null;
        for (ObbInfo downInfo : obbInfos) {
            // Entries for other packages are skipped.
            if (!TextUtils.equals(downInfo.packageName, info.packageName)) {
                continue;
            }
            File file = new File(ObbInfoUtil.getObbPath(context, downInfo.packageName, downInfo.name
                    , downInfo.versioncode));
            File patchFile = new File(ObbInfoUtil.getObbPatchPath(context, downInfo));
            boolean patchFileExist = patchFile.isFile() && patchFile.exists();
            boolean fileExist = file.isFile() && file.exists();
            // The database row stores the md5 values and the modification time recorded earlier,
            // which let unchanged files skip hashing.
            ObbInfo localObbInfo = ObbInfo.parseInfoFromDb(context, downInfo.packageName, downInfo.name, downInfo.versioncode);
            boolean needDown = false;
            // Only the patch file exists, so it is checked: a cheap comparison of stored md5 and
            // timestamp first, hashing only when that differs. The main file is missing, so
            // fileRightably stays false and a download is queued whatever the outcome here.
            if (!fileExist && patchFileExist) {
                boolean patchFileModChange = !TextUtils.equals(localObbInfo.pathchMd5, downInfo.pathchMd5)
                        || localObbInfo.lastModifyTime != patchFile.lastModified();
                //如果没有修改过则不校验md5
                if (patchFileModChange) {
                    String md5 = FileUtil.computeFileMd5(patchFile.getAbsolutePath());
                    // A matching hash clears the change flag even when the timestamp moved.
                    patchFileModChange = !TextUtils.equals(md5, downInfo.pathchMd5);
                }
                //patch文件被修改，或是合并失败，则删除patch
                if (patchFileModChange
                        || !ObbDecorate.isPatcherSuccess(context, downInfo, patchFile.getAbsolutePath())) {
                    FileUtil.deleteFile(patchFile.getAbsolutePath());
                    localObbInfo.delete(context);
                }
            }
            boolean fileRightably = false;
            //校验md5
            if (fileExist) {
                // If the stored timestamp equals the file's and the stored md5 equals the expected
                // one, the file is accepted without hashing; with stored time 1000 and file time
                // 2000 it is hashed instead.
                boolean fileChanged = localObbInfo.lastModifyTime != file.lastModified()
                        || !TextUtils.equals(localObbInfo.md5, downInfo.md5);
                //文件没有修改过前提下，不校验md5
                if (!fileChanged) {
                    fileRightably = true;
                } else {
                    String fileMd5 = FileUtil.computeFileMd5(file.getAbsolutePath());
                    fileRightably = TextUtils.equals(fileMd5, downInfo.md5);
                }
                if (fileRightably) {
                    //更新修改时间到数据库
                    if (localObbInfo.lastModifyTime != file.lastModified()
                            || !TextUtils.equals(localObbInfo.md5, downInfo.md5)) {
                        downInfo.lastModifyTime = file.lastModified();
                        downInfo.update(context);
                    }
                } else {
                    // A main file that fails the hash is deleted with its row, and so it is
                    // downloaded again.
                    FileUtil.deleteFile(file.getAbsolutePath());
                    localObbInfo.delete(context);
                }
            }
            // A download is needed whenever the main file is missing or failed its check; entries
            // named other than "main" or "patch" are still ignored below.
            if (!fileRightably) {
                needDown = true;
            }

            if (needDown) {
                if (TextUtils.equals(downInfo.name, "main")) {
                    // When the APK being handled is the pending update version, the OBB version
                    // goes into the update field, which whenGameCanPlay later copies into
                    // mainObbVer; otherwise it is stored directly.
                    if (info.getVer() == gameInfo.updateVersionCode) {
                        gameInfo.updateMainObbVer = downInfo.versioncode;
                    } else {
                        gameInfo.mainObbVer = downInfo.versioncode;
                    }
                    gameInfo.update(context);
                    obbInfo = downInfo;
                } else if (TextUtils.equals(downInfo.name, "patch")) {
                    // Same rule as for "main", applied to the patch OBB version fields.
                    if (info.getVer() == gameInfo.updateVersionCode) {
                        gameInfo.updatePatchObbVer = downInfo.versioncode;
                    } else {
                        gameInfo.patchObbVer = downInfo.versioncode;
                    }
                    gameInfo.update(context);
                    patchObbInfo = downInfo;
                }
            }
        }
        // A needed main OBB is queued together with any needed patch and that patch's size, or 0
        // without one; a patch alone is queued by itself; with neither, nothing is queued.
        ObbDecorate.Info downInfo = null;
        if (obbInfo != null) {
            downInfo = new ObbDecorate.Info();
            downInfo.setInfo(context, obbInfo, patchObbInfo, patchObbInfo == null ? 0L : patchObbInfo.size, 0L);
        } else if (patchObbInfo != null) {
            downInfo = new ObbDecorate.Info();
            downInfo.setInfo(context, patchObbInfo, null, 0L, 0L);
        }
        if (downInfo == null) {
            return false;
        }
        // Returning true makes handleCompleted leave the final step to this queued download.
        DownloadManager.getInstance(context).downLoad(new DownBean(downInfo));
        return true;
    }

    public static void sendCheckObbBroadcast(Context context, String pkg, String downId) {
        // When a download id is present, the Receiver clears the package's id set for this action.
        Intent intent = new Intent(getWholeAction(context, ACT_CHECKOBB));
        intent.putExtra(Info.KEY_PKG, pkg);
        intent.putExtra(DownHandle.KEY_DOWNID, downId);
        context.sendBroadcast(intent);
    }


    /**
     * Listener called by Receiver, one method per event; the KEY_ strings are extra and JSON keys,
     * and js carries "downid" when the broadcast had one.
     */
    public interface DownHandle {
        String KEY_DOWNID = "downid";
        String KEY_ERROR_INFO = "errorInfo";
        String KEY_VPN_CONNECTED = "connected";

        void goOn(String pkg, JSONObject js);

        void pause(String pkg, JSONObject js);

        void whenError(String pkg, JSONObject errorInfos);

        /**
         * Position and size come from intent extras and are 0 when absent; js also carries the
         * speed.
         */
        void notifyProgressChange(String pkg, long currentPos, long size, JSONObject js);

        void completed(String pkg, JSONObject js);

        void checkObb(String pkg, JSONObject js);

        void checkMD5(String pkg);

        void vpnConnectedChange(JSONObject js);

        void installed(String pkg);

        void unInstalled(String pkg);

        void appUpdate(List<String> list);
    }

    /**
     * Game DownInfo whose version and package name live in the extra JSON under "ver" and "pkg",
     * so they can be rebuilt from any copied DownInfo; the KEY_ strings are the intent extra keys.
     */
    public static class Info extends DownInfo {

        public static final int IS_MULTI = 1;
        public static final String KEY_CURRENT_POSITION = "curretProgress";
        public static final String KEY_NEE_OBB = "needObb";
        public static final String KEY_PKG = "pkg";
        public static final String KEY_PKGS = "pkgs";
        public static final String KEY_SIZE = "size";
        public static final String KEY_SPEED = "speed";
        public static final String KEY_VER = "ver";
        public boolean isMulti = false;
        long ver;
        String packageName;

        /**
         * The type matches the "game" string from getType, and priority is IS_MULTI.
         */
        public Info() {
            type = "game";
            priority = IS_MULTI;
        }

        /**
         * Base fields are copied first, then extra is parsed; missing keys give ver 0 and an empty
         * package name, and any parsing exception is logged, leaving ver 0 and packageName null.
         */
        public Info(DownInfo info) {
            info.copyTo(this);
            try {
                JSONObject jsonObject = new JSONObject(extra);
                ver = jsonObject.optLong("ver");
                packageName = jsonObject.optString("pkg");
            } catch (Exception e) {
                com.galtenor.kxqp.gs.util.LogUtil.fatal("GameDownInfo", "parseFromDownInfo error");
                e.printStackTrace();
            }

        }

        public long getVer() {
            return ver;
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * Points the download at the same APK cache path that whenGameCanPlay installs from,
         * checked by md5; for "a.b" version 3, extra holds ver 3 and pkg "a.b".
         */
        public void setInfo(Context context, String packageName, long size, String md5Data,
                            String url, int version) {
            this.filePath = GameInfoUtil.getApkCachePath(context, packageName);
            this.size = size;
            this.checkMethod = new Md5Check().method();
            this.checkData = md5Data;
            this.downloadUrl = url;
            JSONObject extraJs = new JSONObject();
            try {
                this.ver = version;
                this.packageName = packageName;
                extraJs.put("ver", version);
                extraJs.put("pkg", packageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.extra = extraJs.toString();
        }

        /**
         * Hashes the whole file on each call and returns true only when the file is present and
         * its md5 equals checkData.
         */
        public boolean apkExist(Context context) {
            File file = new File(filePath);
            //检查md5正确性
            if (file.isFile() && file.exists()) {
                String md5 = FileUtil.computeFileMd5(filePath);
                return TextUtils.equals(md5, checkData);
            } else {
                return false;
            }
        }
    }

    /**
     * Holds listeners in a HashSet, so adding the same handle twice keeps one copy and the
     * dispatch order is not fixed; register it with a filter built by addDownAction.
     */
    public static class Receiver extends BroadcastReceiver {


        private final Set<DownHandle> downHandles = new HashSet<>();

        public void add(DownHandle dh) {
            Log.d(TAG, "addDownHandle: " + downHandles.size());
            downHandles.add(dh);
        }

        public void remove(DownHandle dh) {
            downHandles.remove(dh);
            Log.d(TAG, "removeDownHandle: " + downHandles.size());
        }

        public boolean contains(DownHandle dh) {
            return downHandles.contains(dh);
        }

        public void addDownAction(Context context, IntentFilter filter) {
            // Adds every ACT_ action, prefixed with getWholeAction just as the senders prefix
            // them.
            filter.addAction(getWholeAction(context, ACT_PROGRESS));
            filter.addAction(getWholeAction(context, ACT_ERROR));
            filter.addAction(getWholeAction(context, ACT_DOWNING));
            filter.addAction(getWholeAction(context, ACT_PAUSE));
            filter.addAction(getWholeAction(context, ACT_COMPLETED));
            filter.addAction(getWholeAction(context, ACT_CHECKOBB));
            filter.addAction(getWholeAction(context, ACT_CHECKMD5));
            filter.addAction(getWholeAction(context, ACT_WAITINSTALL));
            filter.addAction(getWholeAction(context, ACT_INSTALLED));
            filter.addAction(getWholeAction(context, ACT_UNINSTALLED));
            filter.addAction(getWholeAction(context, ACT_VPN_APP));
            filter.addAction(getWholeAction(context, ACT_APP_UPDATE));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Appending "" turns a missing action into the text "null", so the switch below does
            // not throw.
            String action = intent.getAction() + "";
            // Removes only the leading package name, so "a.b.act.pause" becomes ".act.pause" and
            // matches the constants.
            action = action.replaceAll("^" + context.getPackageName(), "");
            String id = intent.getStringExtra(DownHandle.KEY_DOWNID);
            // One object is shared by all handlers of this event; when no id was sent, put with
            // null leaves "downid" absent.
            JSONObject js = new JSONObject();
            try {
                js.put(DownHandle.KEY_DOWNID, id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String pkg = intent.getStringExtra(Info.KEY_PKG);
            // A single iterator, used by whichever case runs.
            Iterator<DownHandle> its = downHandles.iterator();
            switch (action) {
                case ACT_CHECKOBB:
                    // A new OBB check or a completion clears the package's tracked ids, while a
                    // running download or progress adds its id.
                    if (!TextUtils.isEmpty(id)) {
                        App.getIdSet(pkg).clear();
                    }
                    while (its.hasNext()) {
                        its.next().checkObb(pkg, js);
                    }
                    break;
                case ACT_CHECKMD5:
                    while (its.hasNext()) {
                        its.next().checkMD5(pkg);
                    }
                    break;
                case ACT_DOWNING:
                    if (!TextUtils.isEmpty(id)) {
                        // The start statistic is counted only for broadcasts that carry an id.
                        StaticsAction.getInstance(context).DOWNLOAD_START(pkg);
                        App.getIdSet(pkg).add(id);
                    }

                    while (its.hasNext()) {
                        its.next().goOn(pkg, js);
                    }
                    break;
                case ACT_ERROR:
                    try {
                        js.put(DownHandle.KEY_ERROR_INFO, intent.getStringExtra(DownHandle.KEY_ERROR_INFO));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    while (its.hasNext()) {
                        its.next().whenError(pkg, js);
                    }
                    break;
                case ACT_PAUSE:
                    while (its.hasNext()) {
                        its.next().pause(pkg, js);
                    }
                    break;
                case ACT_COMPLETED:
                    if (!TextUtils.isEmpty(id)) {
                        App.getIdSet(pkg).clear();
                    }
                    Log.d(TAG, "onReceive: " + js);
                    while (its.hasNext()) {
                        its.next().completed(pkg, js);
                    }
                    break;
                case ACT_PROGRESS:
                    // Progress alone is enough to record an id the set does not yet hold.
                    if (!TextUtils.isEmpty(id) && !App.getIdSet(pkg).contains(id)) {
                        App.getIdSet(pkg).add(id);
                    }
                    try {
                        js.put(Info.KEY_SPEED, intent.getLongExtra(Info.KEY_SPEED, 0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    while (its.hasNext()) {
                        its.next().notifyProgressChange(intent.getStringExtra(Info.KEY_PKG),
                                intent.getLongExtra(Info.KEY_CURRENT_POSITION, 0),
                                intent.getLongExtra(Info.KEY_SIZE, 0),
                                js);
                    }
                    break;
                case ACT_INSTALLED:
                    // The stored GameInfo is updated from the installed application before
                    // handlers hear of it.
                    GameInfo gameInfo = GlobalGameInfoManager.Companion.getGameInfo(context, pkg);
                    gameInfo.setInstalled(context, false);
                    GameInfoUtil.updateInfoFromApk(context, AppInfoUtils.getApplication(context, pkg));
                    while (its.hasNext()) {
                        its.next().installed(pkg);
                    }
                    break;
                case ACT_UNINSTALLED:
                    while (its.hasNext()) {
                        its.next().unInstalled(pkg);
                    }
                    break;
                case ACT_VPN_APP:
                    JSONObject appInfo = null;
                    // Handlers receive null when the extra is missing or is not valid JSON.
                    String jsonStr = intent.getStringExtra("acc_app_info");
                    if (!TextUtils.isEmpty(jsonStr)) {
                        try {
                            appInfo = new JSONObject(jsonStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    while (its.hasNext()) {
                        its.next().vpnConnectedChange(appInfo);
                    }
                    break;
                case ACT_APP_UPDATE:
                    // The list is null when the broadcast had no package list extra.
                    ArrayList<String> pkgs = intent.getStringArrayListExtra(Info.KEY_PKGS);
                    Log.d(TAG, "deleteDownload: .act.app.update\t" + pkgs);
                    while (its.hasNext()) {
                        its.next().appUpdate(pkgs);
                    }
                    break;
            }
        }
    }

    /**
     * Wraps one package in a list so listeners always receive a list.
     */
    public static void sendAppUpdate(Context context, String pkg) {
        ArrayList<String> pkgs = new ArrayList<>();
        pkgs.add(pkg);
        sendAppUpdate(context, pkgs);
    }

    public static void sendAppUpdate(Context context, ArrayList<String> pkgs) {
        Log.d(TAG, "sendAppUpdate: " + pkgs);
        // Builds the action the same way getWholeAction does.
        Intent intent = new Intent(context.getPackageName() + ACT_APP_UPDATE);
        intent.putStringArrayListExtra(Info.KEY_PKGS, pkgs);
        context.sendBroadcast(intent);
    }

    @Override
    protected String getType() {
        // Matches the type set in Info and the tag given to LogDecorate.
        return "game";
    }
}
