/*
 * Handles OBB file downloads by turning download lifecycle events into app broadcasts and
 * finishing completed files. Each callback rebuilds an Info from the bean's DownInfo, whose JSON
 * extra carries package, version, patch and offset data, then broadcasts an action built by
 * GameDecorate.getWholeAction with the package and download id. On completion, downFinish records
 * the file time and, for a patch, applies it through PatcherInstall and checks the MD5. It then
 * either queues the secondary OBB as a new download or reports the game playable; the per-package
 * speed entry is cleared then.
 */
package com.galtenor.kxqp.download.handle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.download.DownloadManager;
import com.galtenor.kxqp.network.multi.down.DownManager;
import com.galtenor.kxqp.network.multi.down.check.Md5Check;
import com.galtenor.kxqp.network.multi.down.model.DownBean;
import com.galtenor.kxqp.network.multi.down.model.DownDecorate;
import com.galtenor.kxqp.network.multi.down.model.DownInfo;
import com.galtenor.kxqp.support.GlobalGameInfoManager;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.data.model.ObbInfo;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.ObbInfoUtil;
import com.galtenor.kxqp.util.log.LogUtil;
import com.ralnenia.patcher.PatcherInstall;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * obb装饰类
 */
public class ObbDecorate extends DownDecorate {
    private static final String TAG = "ObbDecorate";
    Context context;

    public ObbDecorate(Context context) {
        this.context = context;
        // A LogDecorate tagged with this class's tag and the "obb" type is attached, so the events
        // it logs for this decorator reach the debug log.
        addDecorate(new LogDecorate(TAG, getType()));
    }


    @Override
    public void whenDontDownLoad(DownBean downBean, DownBean newDownBean) {
        super.whenDontDownLoad(downBean, newDownBean);
    }

    @Override
    public void goOn(DownBean downBean) {
        super.goOn(downBean);
        // Resume sends the downing broadcast, then stores the file path in the game's record so it
        // points at the file being written.
        Intent intentBroadcast = new Intent(GameDecorate.getWholeAction(context, ".act.downing"));
        Info downInfo = new Info(downBean.mDownInfo);
        intentBroadcast.putExtra("pkg", downInfo.packageName);
        intentBroadcast.putExtra("downid", downBean.getIndentification());
        context.sendBroadcast(intentBroadcast);
        GameInfo game = GlobalGameInfoManager.Companion.getGameInfo(context, downInfo.packageName);
        game.downPath = downInfo.filePath;
        game.update(context);
    }

    @Override
    public void pause(DownBean downBean) {
        super.pause(downBean);
        Intent intentBroadcast = new Intent(GameDecorate.getWholeAction(context, ".act.pause"));
        intentBroadcast.putExtra("pkg", new Info(downBean.mDownInfo).packageName);
        intentBroadcast.putExtra("downid", downBean.getIndentification());
        context.sendBroadcast(intentBroadcast);
    }

    @Override
    public void whenError(DownManager manager, DownBean downInfo) {
        super.whenError(manager, downInfo);
        // Repairable errors are retried instead of reported: the repair count is read before
        // resetDown and written back incremented, so it ends as the pre-reset count plus one. The
        // task is then paused through this class's pause, which also sends the pause broadcast.
        if (downInfo.canReapir()) {
            LogUtil.d(TAG, downInfo.toString());
            int repairTime = downInfo.repairTime;
            downInfo.resetDown();
            downInfo.repairTime = ++repairTime;
            pause(downInfo);
        } else {
            // Errors that can no longer be repaired are broadcast with the bean's collected error
            // infos as text.
            String errorInfo = downInfo.errorInfos.toString();
            Info downIn = new Info(downInfo.mDownInfo);
            String downId = downInfo.getIndentification();
            String pkg = downIn.packageName;
            sendError(context, pkg, downId, errorInfo);
        }
    }

    /**
     * Static so downFinish can report failures without an instance; receivers read the pkg, downid
     * and errorInfo extras.
     */
    public static void sendError(Context context, String pkg, String downId, String errorInfo) {
        Intent intentBroadcast = new Intent(GameDecorate.getWholeAction(context, ".act.error"));
        intentBroadcast.putExtra("pkg", pkg);
        intentBroadcast.putExtra("downid", downId);
        intentBroadcast.putExtra("errorInfo", errorInfo);
        context.sendBroadcast(intentBroadcast);
    }

    @Override
    public void notifyProgressChange(DownBean downInfo, long len) {
        super.notifyProgressChange(downInfo, len);
        Info info = new Info(downInfo.mDownInfo);
        Intent intent = new Intent(GameDecorate.getWholeAction(context, ".act.progress"));
        intent.putExtra("pkg", info.packageName);
        // Offsets let a secondary OBB continue the first task's figures: downFinish queues it with
        // both offsets set to the first size, so after a 100 MB first file and with a 50 MB
        // secondary, 10 MB in reports progress 110 MB of size 150 MB.
        intent.putExtra("curretProgress", downInfo.getCurrentPos() + info.offPosition);
        // len is handed to Speed as the progress value it compares with the one stored for this
        // package.
        intent.putExtra("speed", Speed.getSpeed(info.packageName, len));
        intent.putExtra("size", info.size + info.offSize);
        intent.putExtra("downid", downInfo.getIndentification());
        context.sendBroadcast(intent);
    }

    @Override
    public void noDownloadTask() {
        super.noDownloadTask();
    }

    @Override
    public void whenWriteToLocal(DownBean downInfo) {
        super.whenWriteToLocal(downInfo);
    }

    @Override
    public void whenDownLoadCompleted(DownBean downInfo) {
        super.whenDownLoadCompleted(downInfo);
        Info info = new Info(downInfo.mDownInfo);
        // Dropping the package's speed entry makes its next download start from a fresh sample
        // instead of a stale progress and time.
        Speed.speedMap.remove(info.packageName);
        String downId = downInfo.getIndentification();
        if (downFinish(context, downId, info)) {
            GameDecorate.whenGameCanPlay(context, info.packageName, true);
        }
    }

    /**
     * Returns true only when the game can be played now: a full download or a patch that applied
     * and passed its MD5 check, either with no secondary OBB. It returns false on patch failure,
     * which it reports as an error, and when it queues the secondary OBB, whose own completion
     * decides.
     */
    public static boolean downFinish(Context context, String downId, Info info) {
        ObbInfo obb = ObbInfo.parseInfoFromDb(info.obb);
        String filePath = info.filePath;
        // For a patch, filePath is the patch file, so this time is the patch's; isPatcherSuccess
        // overwrites it with the patched file's time on success.
        obb.lastModifyTime = new File(filePath).lastModified();
        obb.update(context);
        boolean result = !info.isPatch;
        if (info.isPatch) {
            GameDecorate.sendCheckObbBroadcast(context, obb.packageName, downId);
            result = isPatcherSuccess(context, obb, filePath);
        }
        ObbInfo obbOther = TextUtils.isEmpty(info.otherObb) ? null : ObbInfo.parseInfoFromDb(info.otherObb);
        if (result && obbOther != null) {
            //发起添加副obb任务
            result = false;//以副obb任务成功，将另结果
            // The secondary task gets no further OBB and both offsets equal to this task's size,
            // so its progress broadcasts add on to this one's.
            Info addInfo = new Info();
            addInfo.setInfo(context, obbOther, null, info.size, info.size);
            DownloadManager.getInstance(context).downLoad(new DownBean(addInfo));
        } else if (!result) {
            String pkg = info.packageName;
            sendError(context, pkg, downId, "patcher error " + obb);
        }
        Log.d(TAG, "downFinish: " + result);
        return result;
    }

    /**
     * Builds the file at the path for versioncode from the one at the path for patchOldVer; a
     * return of 0 from PatcherInstall counts as success. The patch file is deleted before the
     * result's MD5 is compared with obb.md5, so a mismatch returns false with no patch left on
     * disk.
     */
    public static boolean isPatcherSuccess(Context context, ObbInfo obb, String patcherFilePath) {
        //合并
        String patcherTo = ObbInfoUtil.getObbPath(context,
                obb.packageName, obb.name, obb.versioncode);
        String patcherFrom = ObbInfoUtil.getObbPath(context,
                obb.packageName, obb.name, obb.patchOldVer);
        int patcherRet = PatcherInstall.install(patcherFilePath, patcherFrom, patcherTo);
        Log.d(TAG, "isPatcherSuccess: " + patcherTo + "\t" + patcherFrom + "\t" + patcherFilePath);
        //0成功，其他状态错误
        if (patcherRet == 0) {
            //删除补丁
            FileUtil.deleteFile(patcherFilePath);
            String md5 = FileUtil.computeFileMd5(patcherTo);
            if (TextUtils.equals(md5, obb.md5)) {
                obb.lastModifyTime = new File(patcherTo).lastModified();
                obb.update(context);
                return true;
            } else {
                //md5校验失败
                Log.e(TAG, "downFinish: patcher md5 error");
            }
        } else {
            Log.e(TAG, "whenDownLoadCompleted: patcher error" + obb);
        }
        return false;
    }

    @Override
    protected String getType() {
        return "obb";
    }

    /**
     * 游戏obb文件信息
     */
    public static class Info extends DownInfo {
        public String packageName;
        public String name;
        public long ver;
        public boolean isPatch;
        public long offPosition;
        public long offSize;
        public long patchOldVer;//补丁对应旧版本
        public String obb;
        public String otherObb;//其余obb
        /**
         * Keys of the JSON kept in extra; version and package use the literal keys "ver" and
         * "pkg".
         */
        public static final String KEY_PATCH_OLD_VER = "patch_old_ver";
        public static final String KEY_TYPE = "name";
        public static final String KEY_ISPATCH = "isPatch";
        public static final String KEY_OFF_POSITION = "offPosition";
        public static final String KEY_OFF_SIZE = "offSize";
        public static final String KEY_OBB = "obb";
        public static final String KEY_OTHER_OBB = "otherObb";

        /**
         * Fresh OBB task with type "obb" and priority 1; setInfo fills in the rest.
         */
        public Info() {
            type = "obb";
            priority = 1;
        }

        /**
         * Copies the stored download fields into this object, then reads the OBB fields back from
         * the extra JSON. If extra cannot be parsed, the error is logged and these fields keep
         * their Java defaults; missing string keys come back empty, which downFinish treats as no
         * secondary OBB.
         */
        public Info(DownInfo downInfo) {
            downInfo.copyTo(this);
            JSONObject infoObject = null;
            try {
                infoObject = new JSONObject(extra);
                ver = infoObject.optLong("ver");
                patchOldVer = infoObject.optInt(KEY_PATCH_OLD_VER);
                packageName = infoObject.optString("pkg");
                name = infoObject.optString(KEY_TYPE);
                isPatch = infoObject.optBoolean(KEY_ISPATCH, false);
                offPosition = infoObject.optLong(KEY_OFF_POSITION);
                offSize = infoObject.optLong(KEY_OFF_SIZE);
                otherObb = infoObject.optString(KEY_OTHER_OBB);
                obb = infoObject.optString(KEY_OBB);
            } catch (Exception e) {
                com.galtenor.kxqp.gs.util.LogUtil.fatal("GameDownInfo", "parseFromDownInfo error");
                e.printStackTrace();
            }
        }

        public void setInfo(Context context,
                            ObbInfo obbInfo,
                            ObbInfo otherBaseObb,
                            long oldSize, long oldPosition) {
            JSONObject info = new JSONObject();
            try {
                // isPatch must be set before setBaseInfo, which picks the patch or full-file URL,
                // size, checksum and path from it.
                isPatch = !TextUtils.isEmpty(obbInfo.patchDownUrl);
                setBaseInfo(context, obbInfo);
                name = obbInfo.name;
                ver = obbInfo.versioncode;
                packageName = obbInfo.packageName;
                patchOldVer = obbInfo.patchOldVer;
                offPosition = oldPosition;
                offSize = oldSize;
                obb = obbInfo.getJsonFormatData();
                // Putting a null otherObb removes the key, so a reader gets an empty string.
                otherObb = otherBaseObb == null ? null : otherBaseObb.getJsonFormatData();
                info.put(KEY_ISPATCH, isPatch);
                info.put(KEY_TYPE, name);
                info.put("ver", ver);
                info.put("pkg", packageName);
                info.put(KEY_PATCH_OLD_VER, patchOldVer);
                info.put(KEY_OFF_POSITION, offPosition);
                info.put(KEY_OFF_SIZE, offSize);
                info.put(KEY_OTHER_OBB, otherObb);
                info.put(KEY_OBB, obb);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // extra is assigned even if a put threw, so it then holds only the keys added before
            // the failure.
            extra = info.toString();
        }

        private void setBaseInfo(Context context, ObbInfo obbInfo) {
            // Both branches use MD5 checking; a patch is verified against its own checksum and
            // stored at the patch path, a full file at the OBB path for its version.
            checkMethod = new Md5Check().method();
            checkData = isPatch ? obbInfo.pathchMd5 : obbInfo.md5;
            downloadUrl = isPatch ? obbInfo.patchDownUrl : obbInfo.downUrl;
            size = isPatch ? obbInfo.patchSize : obbInfo.size;
            filePath = isPatch ?
                    ObbInfoUtil.getObbPatchPath(context, obbInfo) :
                    ObbInfoUtil.getObbPath(context, obbInfo.packageName, obbInfo.name, obbInfo.versioncode);
        }

    }
}
