/*
 * Handles downloads of jar packages. On completion it records the file with HackManager as an
 * update, and when the downloaded version is newer than the loaded one it sets "haveJarToUpdate"
 * in the "platform" preferences. JarDownloadInfo builds requests from an OTAUpdateInfo, stores id,
 * version and force in the extra JSON, and reads them back from a received DownInfo. Errors are
 * only logged.
 */
package com.galtenor.kxqp.download.handle;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.OTAUpdateInfo;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.network.multi.down.DownManager;
import com.galtenor.kxqp.network.multi.down.check.Md5Check;
import com.galtenor.kxqp.network.multi.down.model.DownBean;
import com.galtenor.kxqp.network.multi.down.model.DownDecorate;
import com.galtenor.kxqp.network.multi.down.model.DownInfo;
import com.galtenor.use.HackManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JarDecorate extends DownDecorate {
    Context context;

    public JarDecorate(Context context) {
        this.context = context;
    }

    @Override
    public void whenDownLoadCompleted(DownBean downBean) {
        super.whenDownLoadCompleted(downBean);
        Log.d("DownDecorate", "whenDownLoadCompleted: " + downBean);
        JarDownloadInfo info = new JarDownloadInfo(downBean.mDownInfo);
        // The update is saved before the version check, so it is recorded even when it is not
        // newer.
        HackManager.saveUpdate(context, HackManager.getStrogeInfo(),
                info.id, info.ver, info.filePath);
        //当前记录的jar版本
        int jarVer = HackManager.getStrogeInfo().getVersion(context, info.id, HackManager.StrogeInfo.LOADED);
        //版本如果有更新则标记需要热更新
        if (jarVer < info.ver) {
            Log.d("DownDecorate", "whenDownLoadCompleted: " + jarVer + "\t" + info.ver);
            context.getSharedPreferences("platform", Context.MODE_PRIVATE)
                    .edit().putBoolean("haveJarToUpdate", true).commit();
        }
    }

    @Override
    public void whenError(DownManager downManager, DownBean downBean) {
        super.whenError(downManager, downBean);
        Log.e("DownDecorate", "whenError: " + downBean);
    }

    @Override
    protected String getType() {
        return "jar";
    }

    public static class JarDownloadInfo extends DownInfo {
        public boolean force;
        public String id;
        public int ver;

        /**
         * The type matches getType; priority is 2.
         */
        public JarDownloadInfo() {
            type = "jar";
            priority = 2;
        }

        /**
         * getBoolean, getString and getInt throw on a missing or mistyped key, so fields after the
         * failing one keep their defaults; with "id" missing, force is read but id stays null and
         * ver 0.
         */
        public JarDownloadInfo(DownInfo info) {
            info.copyTo(this);
            try {
                JSONObject jsonObject = new JSONObject(info.extra);
                force = jsonObject.getBoolean("force");
                id = jsonObject.getString("id");
                ver = jsonObject.getInt("ver");
            } catch (JSONException e) {
                LogUtil.fatal("JarDownloadInfo", "extar error : " + e);
            }
        }

        public JarDownloadInfo(Context context, OTAUpdateInfo updateInfo) {
            this();
            setInfo(context, updateInfo);
        }

        public void setInfo(Context context, OTAUpdateInfo updateInfo) {
            JSONObject extraJs = new JSONObject();
            try {
                // The id is the type without a trailing "_jar", so "core_jar" gives "core";
                // version and size must be decimal strings, because Integer.valueOf and
                // Long.valueOf throw NumberFormatException, which this catch does not handle.
                id = updateInfo.type.replaceAll("_jar$", "");
                ver = Integer.valueOf(updateInfo.version);
                force = updateInfo.force;
                extraJs.put("id", id);
                extraJs.put("ver", ver);
                extraJs.put("force", force);
                this.extra = extraJs.toString();
                this.downloadUrl = updateInfo.url;
                this.checkMethod = new Md5Check().method();
                this.size = Long.valueOf(updateInfo.size);
                this.checkData = updateInfo.md5;
                // The CURRENT storage path for the id plus ".zip"; whenDownLoadCompleted passes
                // this path to saveUpdate.
                this.filePath = HackManager.getStrogeInfo().getFilePath(context, id, HackManager.StrogeInfo.CURRENT)
                        + ".zip";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
