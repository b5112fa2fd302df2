/*
 * Handles "obb" download tasks. It broadcasts start, progress, pause and error events under action
 * names built by GameDecorator.createActionName. When a download completes, it applies patch
 * downloads, may chain a second obb download, and finishes the game download once everything is in
 * place. ObbDownInfo keeps the obb metadata in the extra JSON: fillFromObb writes it and the copy
 * constructor reads it back, so each callback rebuilds the fields from bean.downInfo. Progress
 * speed comes from DownSpeedMonitor, keyed by package and download id.
 */
package app.download2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.na.R;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.data.model.ObbInfo;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.ralnenia.patcher.PatcherInstall;

import app.util.ObbInfoUtil;
import app.download5.GameInfoCache;
import app.download.DownloadModuleManager;
import download.DownloadManager2;
import app.download3.DownBean;
import app.download3.DownDecorator;
import app.download3.DownInfo;
import app.bootstrap.ProcessAppDelegate;
import check.Module;
import app.log.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ObbDecorate extends DownDecorator {

    public Context context;

    public ObbDecorate(Context context) {
        this.context = context;
        // Chains a GenericDecorator labelled with this class name and the same "obb" type.
        addDecorator(new GenericDecorator("ObbDecorate", getType()));
    }

    /**
     * Returns true only when no further work remains. A full package with no second obb gives
     * true. A patch gives true only if the merge and md5 check pass. Any success that has a second
     * obb starts that download and gives false. A failure with nothing chained broadcasts an
     * error.
     */
    public static boolean handleDownFinish(Context context,
                                           String id,
                                           ObbDownInfo downInfo) {
        // Stores the downloaded file's modification time on the saved obb record before any
        // patching.
        ObbInfo obbInfo = ObbInfo.parseInfoFromDb(downInfo.obbJson);
        String downPath = downInfo.filePath;
        obbInfo.lastModifyTime = new File(downPath).lastModified();
        obbInfo.update(context);

        boolean downFinish = !downInfo.isPatch; //完整包为true，补丁包默认false

        if (downInfo.isPatch) {
            // Sent before the merge starts.
            GameDecorator.sendCheckObbBroadcast(context, obbInfo.packageName, id);
            downFinish = isPatcherSuccess(context, obbInfo, downPath);
        }

        ObbInfo otherObb = TextUtils.isEmpty(downInfo.otherObb) ? null :
                ObbInfo.parseInfoFromDb(downInfo.otherObb);
        // The chained info gets no further obb, so the second download cannot chain again. Its
        // offSize and offPosition are both the first download's size. Example: with a 300 MB first
        // obb and a 200 MB second, progress reports a total of 500 MB and adds 300 MB to the
        // completed size.
        if (downFinish && otherObb != null) {
            ObbDownInfo otherDownInfo = new ObbDownInfo();
            otherDownInfo.fillFromObb(context, otherObb, null, downInfo.size, downInfo.size);
            DownloadModuleManager.getInstance(context).
                    start(new DownBean(otherDownInfo));
            // Keeps completeDownload from running until the chained task finishes.
            downFinish = false;
        } else if (!downFinish) {
            sendErrorBroadcast(context, downInfo.pkg, id, "patcher error "+obbInfo);
        }
        new StringBuilder().append("downFinish: ").append(downFinish);
        return downFinish;
    }

    public static boolean isPatcherSuccess(Context context, ObbInfo obbInfo, String patchPath) {
        //取旧包路径，合包
        String newObbPath = ObbInfoUtil.getObbFilePath(context, obbInfo.packageName,
                obbInfo.name, obbInfo.versioncode);
        // The old obb is found by patchOldVer and the merged file goes to the versioncode path,
        // both under the same package and name.
        String oldObbPath = ObbInfoUtil.getObbFilePath(context, obbInfo.packageName,
                obbInfo.name, obbInfo.patchOldVer);
        int patchResult = PatcherInstall.install(patchPath, oldObbPath, newObbPath);
        new StringBuilder().append("isPatcherSuccess: ").append(newObbPath).append("\t")
                .append(oldObbPath).append("\t").append(patchPath);

        // A result of 0 is the only one treated as success.
        if (patchResult == 0) {
            // The patch file is deleted before the md5 check, so it is gone even when the check
            // then fails.
            FileUtil.deleteFile(patchPath);
            String md5 = FileUtil.computeFileMd5(newObbPath);
            // TextUtils.equals also compares nulls, so a null computed md5 passes only if the
            // expected md5 is null too.
            if (TextUtils.equals(md5, obbInfo.md5)) {
                obbInfo.lastModifyTime = new File(newObbPath).lastModified();
                obbInfo.update(context);
                return true;
            }
            Log.e("ObbDecorate","downFinish: patcher md5 error");
        } else {
            Log.e("ObbDecorate","whenDownLoadCompleted: patcher error" + obbInfo);
        }
        return false;
    }

    /**
     * Receivers get the package, the download id and a free-text error under the keys "pkg",
     * "downid" and "errorInfo".
     */
    public static void sendErrorBroadcast(Context context,
                                          String pkg,
                                          String id,
                                          String errorInfo) {
        Intent error = new Intent(GameDecorator.createActionName(context, ".act.error"));
        error.putExtra("pkg", pkg);
        error.putExtra("downid", id);
        error.putExtra("errorInfo", errorInfo);
        context.sendBroadcast(error);
    }

    public static void sendError(Context context, DownBean bean) {
        // Joins the whole error list into one string.
        String errorInfo = bean.errorInfos.toString();
        // The package is read back from the extra JSON.
        ObbDownInfo obbInfo = new ObbDownInfo(bean.downInfo);
        String id = bean.getIdentification();
        sendErrorBroadcast(context, obbInfo.pkg, id, errorInfo);
        Logger.e("ObbDecorate", "sendError:" + errorInfo);
    }

    @Override
    public void onStart(DownBean bean) {
        super.onStart(bean);
        Intent downing = new Intent(GameDecorator.createActionName(context, ".act.downing"));
        ObbDownInfo obbInfo = new ObbDownInfo(bean.downInfo);
        downing.putExtra("pkg", obbInfo.pkg);
        downing.putExtra("downid", bean.getIdentification());
        context.sendBroadcast(downing);

        GameInfo info = GameInfoCache.Companion.getGameInfo(context, obbInfo.pkg);
        // For a patch task this stores the diff file's path, not the final obb path.
        info.downPath = obbInfo.filePath;
        info.update(context);
    }

    @Override
    public void onProgress(DownBean bean, long currentSize) {
        super.onProgress(bean, currentSize);
        ObbDownInfo obbInfo = new ObbDownInfo(bean.downInfo);

        Intent progress = new Intent(GameDecorator.createActionName(context, ".act.progress"));
        progress.putExtra("pkg", obbInfo.pkg);
        // Adds offPosition so a chained second obb continues counting after the first. The key is
        // spelled "curretProgress", and receivers must use that exact spelling.
        progress.putExtra("curretProgress", bean.getCompletedSize() + obbInfo.offPosition);
        // The speed is based on the callback's currentSize, while the progress above uses the
        // bean's completed size.
        progress.putExtra("speed", DownSpeedMonitor.computeSpeed(obbInfo.pkg, bean.getIdentification(), currentSize));
        // Adds offSize so the total includes the first obb when this is a chained download.
        progress.putExtra("size", obbInfo.size + obbInfo.offSize);
        progress.putExtra("downid", bean.getIdentification());
        context.sendBroadcast(progress);
    }

    @Override
    public void onPause(DownBean bean) {
        super.onPause(bean);
        Intent pause = new Intent(GameDecorator.createActionName(context, ".act.pause"));
        ObbDownInfo obbInfo = new ObbDownInfo(bean.downInfo);
        pause.putExtra("pkg", obbInfo.pkg);
        pause.putExtra("downid", bean.getIdentification());
        context.sendBroadcast(pause);
    }

    @Override
    public void onStateChanged(DownBean from, DownBean to) {
        super.onStateChanged(from, to);
    }

    @Override
    public void onComplete(DownBean bean) {
        super.onComplete(bean);
        ObbDownInfo obbInfo = new ObbDownInfo(bean.downInfo);
        DownSpeedMonitor.speedSamples.remove(obbInfo.pkg);
        String id = bean.getIdentification();
        // Patch merging and any chaining happen here, and the game download is completed only when
        // this returns true.
        boolean downFinish = handleDownFinish(context, id, obbInfo);
        if (downFinish) {
            GameDecorator.completeDownload(context, obbInfo.pkg, true);
        }
    }

    @Override
    public void onCancel(DownBean bean) {
        super.onCancel(bean);
    }

    @Override
    public String getType() {
        return "obb";
    }

    @Override
    public void onError(DownloadManager2 manager, DownBean bean) {
        super.onError(manager, bean);
        if (bean.isRetryable()) {
            Logger.d("ObbDecorate", bean.toString());
            // Only the first error that mentions a missing file or a denied permission is handled;
            // the break skips the rest. In the main process, the one named after the package, it
            // shows a toast; in any other process it broadcasts the error.
            if (bean.errorInfos != null && bean.errorInfos.size() > 0) {
                for (String error : bean.errorInfos) {
                    Logger.e("ObbDecorate", "errorInfo:" + error);
                    if (error.contains("open failed: ENOENT (No such file or directory)")
                            || error.contains("open failed: EACCES (Permission denied)")) {
                        if (ProcessAppDelegate.currentProcessName().equals(context.getPackageName())) {
                            ToastUtil.showToast(context, R.string.game_update_obb_download_failed_for_eacces);
                        } else {
                            sendError(context, bean);
                        }
                        break;
                    }
                }
            }
            // The count is saved before reset and written back plus one, so the value after reset
            // is always the prior count plus one.
            int repairTime = bean.repairTime;
            bean.reset();
            bean.repairTime = repairTime + 1;
            // Announces the reset task as paused, using the same broadcast as a user pause.
            onPause(bean);

        } else {
            // An error that cannot be retried goes straight to receivers as an error broadcast.
            sendError(context, bean);
        }
    }

    /**
     * Every field is also stored in the extra JSON, because only the base DownInfo is passed
     * through the download callbacks.
     */
    public static class ObbDownInfo extends DownInfo {

        public long version;
        public long patchOldVer;
        public String pkg;
        public String name;
        public boolean isPatch;
        public long offPosition;
        public long offSize;

        public String otherObb;
        public String obbJson;

        public ObbDownInfo() {
            type = "obb";
            // "obb" matches ObbDecorate.getType.
            priority = 1;
        }

        /**
         * Base fields are copied first, then extra is parsed. If parsing fails, the error is
         * logged and the fields keep their defaults.
         */
        public ObbDownInfo(DownInfo info) {
            info.copyTo(this);
            try {
                JSONObject jsonObj = new JSONObject(extra);
                version = jsonObj.optLong("ver");
                patchOldVer = jsonObj.optInt("patch_old_ver");
                pkg = jsonObj.optString("pkg");
                name = jsonObj.optString("name");
                isPatch = jsonObj.optBoolean("isPatch", false);
                offPosition = jsonObj.optLong("offPosition");
                offSize = jsonObj.optLong("offSize");
                // JSONObject.put with a null value removes the key, so a missing second obb reads
                // back as an empty string, which handleDownFinish treats as none.
                otherObb = jsonObj.optString("otherObb");
                obbJson = jsonObj.optString("obb");
            } catch (Exception e) {
                Logger.fatal("GameDownInfo", "parseFromDownInfo error");
                e.printStackTrace();
            }
        }

        /**
         * isPatch must be set before this runs, since it picks every source field. Patch downloads
         * go to the diff path, and full downloads go straight to the final obb path.
         */
        public final void prepareSource(Context context, ObbInfo obb) {
            checkMethod = new Module().getCheckMethod();
            checkData = isPatch ? obb.pathchMd5 : obb.md5;
            downloadUrl = isPatch ? obb.patchDownUrl : obb.downUrl;
            size = isPatch ? obb.patchSize : obb.size;
            filePath = isPatch ? ObbInfoUtil.getPatchDiffPath(context, obb) :
                    ObbInfoUtil.getObbFilePath(context, obb.packageName, obb.name, obb.versioncode);
        }

        public void fillFromObb(Context context, ObbInfo obbInfo, ObbInfo otherObbInfo, long offSize, long offPosition) {
            JSONObject jsonObj = new JSONObject();
            try {
                // A non-empty patch url makes the task a patch; this has to happen before
                // prepareSource reads isPatch.
                isPatch = !TextUtils.isEmpty(obbInfo.patchDownUrl);
                prepareSource(context, obbInfo);
                name = obbInfo.name;
                version = obbInfo.versioncode;
                pkg = obbInfo.packageName;
                patchOldVer = obbInfo.patchOldVer;
                this.offPosition = offPosition;
                this.offSize = offSize;
                obbJson = obbInfo.getJsonFormatData();
                otherObb = otherObbInfo == null ? null : otherObbInfo.getJsonFormatData();
                jsonObj.put("isPatch", isPatch);
                jsonObj.put("name", name);
                jsonObj.put("ver", version);
                jsonObj.put("pkg", pkg);
                jsonObj.put("patch_old_ver", patchOldVer);
                jsonObj.put("offPosition", this.offPosition);
                jsonObj.put("offSize", this.offSize);
                jsonObj.put("otherObb", otherObb);
                jsonObj.put("obb", obbJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Assigned even after a failed put, with whatever keys were written before the
            // failure.
            extra = jsonObj.toString();
        }
    }
}
