/*
 * Describes one version of a game's main or patch OBB expansion file, including an optional diff
 * patch, and stores it as JSON in the game database. Each row key is built by DbInfo from the
 * package, the type (kept in name) and the version, so parseInfoFromDb, update and delete all
 * address the same row. parseFromDownInfo builds a record from download JSON and, when a diff is
 * offered, searches the stored OBB rows for the version whose md5 matches the diff's expected old
 * md5.
 */
package com.galtenor.kxqp.ui.data.model;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.db.GameDatabase;
import com.galtenor.kxqp.db.GameDbInfo;
import com.google.gson.Gson;

import app.util.GameInfoUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class ObbInfo implements Serializable {

    private static final String TAG = "ObbInfo";

    /**
     * JSON keys read by parseFromDownInfo; KEY_PATCH names the nested diff object, which reuses
     * the url, length and md5 keys.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_SIZE = "length";
    public static final String KEY_MD5 = "md5";
    public static final String KEY_OBBVER = "obbver";
    public static final String KEY_PATCH = "diff";
    public static final String KEY_PATCH_SUFFIX = ".diff";
    public static final String KEY_PATCH_OLD_MD5 = "oldMd5";
        
    public static final String TYPE_MAIN = "main";
    public static final String TYPE_PATCH = "patch";

    public String packageName;
    public String name;
    public long versioncode;
    public String downUrl;
    public long size;
    public String md5;
    public String patchDownUrl;
    public String pathchMd5;
    public String patchOldMd5;
    /**
     * Version of the local OBB that the diff applies to; stays 0 when no stored OBB matches
     * patchOldMd5.
     */
    public long patchOldVer;
    public long patchSize;
    public long lastModifyTime;
    public ObbInfo(String packageName, String type, long versioncode) {
        this.packageName = packageName;
        this.name = type;
        this.versioncode = versioncode;
    }

    public static ObbInfo parseFromDownInfo(Context context, JSONObject temp, String type, String packageName,
        int versioncode) {
        // versioncode arrives as an int and is widened to long; missing keys give optString's
        // empty string and optLong's 0.
        final ObbInfo obbInfo = new ObbInfo(packageName, type, versioncode);
        obbInfo.downUrl = temp.optString(ObbInfo.KEY_URL);
        obbInfo.size = temp.optLong(ObbInfo.KEY_SIZE);
        obbInfo.md5 = temp.optString(ObbInfo.KEY_MD5);
        final JSONObject json = temp.optJSONObject(ObbInfo.KEY_PATCH);
        // Without a diff object, every patch field stays unset.
        if (json != null) {
            obbInfo.patchDownUrl = json.optString(ObbInfo.KEY_URL);
            obbInfo.patchSize = json.optLong(ObbInfo.KEY_SIZE);
            obbInfo.pathchMd5 = json.optString(ObbInfo.KEY_MD5);
            obbInfo.patchOldMd5 = json.optString(ObbInfo.KEY_PATCH_OLD_MD5);

            // 查找md5与增量包旧md5一致的本地obb版本
            GameDbInfo dbInfo = new GameDbInfo(obbInfo.packageName,
                    "%", GameDbInfo.TYPE_OBB);
            // Rows come back one at a time through the callback, and the first match with a
            // positive version wins because later rows are skipped once patchOldVer is above 0.
            // Example: stored main_3 with md5 A, stored main_4 with md5 B and patchOldMd5 B set
            // patchOldVer to 4.
            GameDatabase.getInstance(context).query(dbInfo, new GameDatabase.RowCallback() {
                @Override
                public void exec(String packageName, String type, String state, String info) {
                    if (obbInfo.patchOldVer <= 0) {
                        ObbInfo oldInfo = ObbInfo.parseInfoFromDb(info);
                        if (TextUtils.equals(oldInfo.md5, obbInfo.patchOldMd5)) {
                            obbInfo.patchOldVer = oldInfo.versioncode;
                        }
                    }
                }
            });
        }
        return obbInfo;
    }

    /**
     * 通过数据库
     */
    public static ObbInfo parseInfoFromDb(Context context, String packageName, String type, long versionCode) {
        GameDbInfo info = new DbInfo(packageName, type, versionCode);
        GameDatabase database = GameDatabase.getInstance(context);
        database.fillInfo(info);
        String temp = info.getInfo();
        // With no stored row, a bare record carrying only package, type and version is returned.
        if (TextUtils.isEmpty(temp)) {
            return new ObbInfo(packageName, type, versionCode);
        }
        return parseInfoFromDb(temp);
    }

    public static ObbInfo parseInfoFromDb(String value) {
       final Gson gson = GameInfoUtil.gson();
        return gson.fromJson(value, ObbInfo.class);
    }

    public String getJsonFormatData() {
        final Gson gson = GameInfoUtil.gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return getJsonFormatData();
    }

    public void update(Context context) {
        String jsonFormatData = getJsonFormatData();
        // The row key comes from name and versioncode, so changing either before update writes a
        // different row.
        GameDbInfo dbInfo = new DbInfo(packageName, name, versioncode);
        dbInfo.setInfo(jsonFormatData);
        dbInfo.update(context);
    }

    public void delete(Context context) {
        String jsonFormatData = getJsonFormatData();
        GameDbInfo dbInfo = new DbInfo(packageName, name, versioncode);
        dbInfo.setInfo(jsonFormatData);
        dbInfo.delete(context);
    }

    public static class DbInfo extends GameDbInfo {
        public DbInfo(String packageName, String type, long versioncode) {
            // The key joins type and version with an underscore, so main at version 12 gives
            // "main_12", under TYPE_OBB.
            super(packageName, type + "_" + versioncode, GameDbInfo.TYPE_OBB);
        }
    }
}
