/*
 * Works out where expansion (.obb) files for a target package live, and asks a server which main
 * and patch obb files to download for a library version. QueryObbDownloadInfoBuild collects a
 * library name and version. It posts them through queryObbDownloadInfo, decrypts the reply and
 * turns its "obb" object into ObbInfo entries. When PatcherInstall.canPatcher is set, the request
 * also carries md5 values of local files from getLocalNewerObbInfo, which caches those values back
 * into the ObbInfo store. Obb names follow "<type>.<version>.<package>.obb", and both the path
 * builders and the local-file scan depend on that pattern.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.ui.data.model.ObbInfo;
import com.ralnenia.patcher.PatcherInstall;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ObbInfoUtil {
    private static final String TAG = "ObbInfoUtil";

    /**
     * Derives the target package's directory from this app's own obb directory by swapping this
     * app's package name for packageName, so ".../obb/com.host" becomes ".../obb/com.game/" for
     * "com.game". It returns "" when the system reports no obb directory. The trailing slash
     * matters because getLocalNewerObbInfo appends file names to this string directly.
     */
    public static String getObbDirPath(Context context, String packageName) {
        File externalFilesDir = context.getObbDir();
        String obbDir = "";
        if (externalFilesDir != null) {
            obbDir = externalFilesDir.getAbsolutePath();
            obbDir = obbDir.replaceAll(context.getPackageName(), packageName) + "/";
            LogUtil.d(TAG, "getObbPath obbDir: " + obbDir);
        }
        return obbDir;
    }

    /**
     * Null or empty paths give false; otherwise only a case-sensitive ".obb" suffix is checked.
     */
    public static boolean isObbFile(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            return filepath.endsWith(".obb");
        }
        return false;
    }

    /**
     * The directory is created on demand, so callers can write to the returned path right away.
     * Filename "main", version 12 and package "com.game" yield a name of "main.12.com.game.obb"
     * inside that directory.
     */
    public static String getObbPath(Context context, String packageName, String filename, long obbVersion) {
        String parent = getObbDirPath(context, packageName);
        if (!new File(parent).exists()) {
            new File(parent).mkdirs();
        }

        return String.format("%s/%s.%s.%s.obb", parent, filename, obbVersion, packageName);
    }

    /**
     * Appends "_<patchOldVer>.diff" to the obb path of the info's name and versioncode, giving for
     * example "...main.12.com.game.obb_10.diff" when patchOldVer is 10.
     */
    public static String getObbPatchPath(Context context, ObbInfo info) {
        return String.format("%s_%s%s", getObbPath(context, info.packageName, info.name, info.versioncode), info.patchOldVer, ".diff");
    }

    /**
     * Builder: libName is required and versionCode defaults to 0. Each call to build or
     * buildToDownInfo sends a new network request; nothing is cached between calls.
     */
    public static class QueryObbDownloadInfoBuild {
        String libName;
        long versionCode = 0;

        public QueryObbDownloadInfoBuild setLibName(String libName) {
            this.libName = libName;
            return this;
        }

        public QueryObbDownloadInfoBuild setVersionCode(long version) {
            this.versionCode = version;
            return this;
        }

        /**
         * An empty libName is reported through LogUtil.fatal before the query.
         */
        public String build(Context context) {
            if (TextUtils.isEmpty(libName)) {
                LogUtil.fatal(context.getPackageName(), "isEmpty(libName)");
            }

            return queryObbDownloadInfo(context, libName, versionCode);
        }

        /**
         * Parses the server response into download infos for the main and patch obb files.
         *
         * @param context
         */
        public ArrayList<ObbInfo> buildToDownInfo(Context context) {
            // Sized for at most two entries, one main and one patch.
            ArrayList<ObbInfo> obbDownInfoList = new ArrayList<>(2);
            String info = null;
            try {
                info = build(context);
                JSONObject mainInfo = null;
                JSONObject patchInfo = null;
                String packageName = null;
                int obbver = 0;
                // Expects a reply of the form
                // {"obb":{"main":{...},"patch":{...},"ver":n,"pkg":"..."}}. A null reply, bad JSON
                // or a missing "obb" object throws, and the catch-all below returns whatever
                // entries were added so far, usually none.
                JSONObject jsonObject = new JSONObject(info).optJSONObject("obb");
                mainInfo = jsonObject.optJSONObject("main");
                patchInfo = jsonObject.optJSONObject("patch");
                // obbver is only logged; each entry takes its version from its own "obbver" field.
                obbver = jsonObject.optInt("ver");
                packageName = jsonObject.optString("pkg");
                if (mainInfo != null) {
                    LogUtil.d(TAG, "downloadObb main: " + mainInfo + " patch: " + patchInfo + " obbver: " + obbver);
                    // The type strings "main" and "patch" are the same prefixes that file names
                    // and getLocalNewerObbInfo use.
                    obbDownInfoList.add(ObbInfo.parseFromDownInfo(context, mainInfo, "main", packageName, mainInfo.optInt("obbver")));
                }
                if (patchInfo != null) {
                    obbDownInfoList.add(ObbInfo.parseFromDownInfo(context, patchInfo, "patch", packageName, patchInfo.optInt("obbver")));
                }
            } catch (Exception e) {
                Log.e(TAG, "buildToDownInfo: " + info);
            }
            return obbDownInfoList;
        }
    }


    /**
     * 取出与服务器游戏版本最接近的较新的本地obb文件的md5
     *
     * @param packageName
     * @return
     */
    public static JSONObject getLocalNewerObbInfo(Context context, String packageName, long version) {
        // Maps a type to an md5 string; it stays empty when version is 0 or less, when the
        // directory is missing, or when no file qualifies.
        JSONObject obbinfo = new JSONObject();
        if (version > 0) {
            String obbPath = getObbDirPath(context, packageName);
            File obbDir = new File(obbPath);
            //key为类型 value为版本号obbver
            Map<String, Integer> maxVerFileMap = new HashMap<>(2);
            if (obbDir.isDirectory()) {
                String[] files = obbDir.list();
                if (files != null) {
                    // Group 1 is the type and group 2 the version, so "patch.7.com.game.obb" gives
                    // type "patch" and version 7.
                    String reg = "(main|patch)\\.(\\d+)\\." + packageName + "\\.obb";
                    Pattern pattern = Pattern.compile(reg);
                    for (int i = 0; i < files.length; i++) {
                        String file = files[i];
                        Matcher matcher = pattern.matcher(file);
                        LogUtil.d(TAG, "getLocalNewerObbInfo: " + file);
                        if (matcher.matches()) {
                            if (!TextUtils.isEmpty(matcher.group(2))) {
                                int v = Integer.parseInt(matcher.group(2));
                                String type = matcher.group(1);
                                //版本号小于服务器版本且为相同类型的最大版本号
                                //若为0 则说明本地不存在该类型文件
                                Integer mviNew = maxVerFileMap.get(type) == null ? 0 : maxVerFileMap.get(type);
                                // Keeps, per type, the highest version strictly below the
                                // requested one. With version 15 and files main.10, main.14 and
                                // main.15, the result is main 14, because 15 is not below 15. A
                                // file with version 0 is never kept, because the comparison starts
                                // from 0.
                                if (v < version && v > mviNew) {
                                    Log.d(TAG, "getLocalNewerObbInfo: " + type + "\t" + v);
                                    maxVerFileMap.put(type, v);
                                }
                            }
                        }
                    }
                }
            }
            for (Map.Entry<String, Integer> item : maxVerFileMap.entrySet()) {
                String type = item.getKey();
                int mvi = item.getValue();
                String path = obbPath + type + "." + mvi + "." + packageName + ".obb";
                // The md5 comes from the stored ObbInfo when present. Only on an empty md5 is the
                // file hashed, and then the hash and the file's lastModified time are written back
                // with update so the next call skips hashing.
                ObbInfo old = ObbInfo.parseInfoFromDb(context, packageName, type, mvi);
                String md5 = old.md5;
                boolean needUpdate = false;
                if (TextUtils.isEmpty(md5)) {
                    md5 = FileUtil.computeFileMd5(path);
                    old.md5 = md5;
                    old.lastModifyTime = new File(path).lastModified();
                    needUpdate = true;
                }
                Log.d(TAG, "getLocalNewerObbInfo md5 : " + type + "\t" + path + "\t" + md5 + "\t" + needUpdate);
                try {
                    obbinfo.put(type, md5);
                    if (needUpdate) {
                        old.update(context);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getLocalNewerObbInfo: " + e);
                }
            }
        }
        return obbinfo;
    }


    /**
     * @param context
     * @param libName
     * @return the decrypted server response, or null if the request returned nothing
     */
    private static String queryObbDownloadInfo(Context context, String libName, long versionCode) {
        // The request body holds the common parameters plus "ver", "pkg" and, when patching is
        // possible, "old".
        JSONObject jsonObject = new JSONObject();
        try {
            GameInfoUtil.fillCommParm(context, jsonObject);
            jsonObject.put("ver", versionCode);
            jsonObject.put("pkg", libName);

            if (PatcherInstall.canPatcher) {
                //将比服务器版本小的版本以及md5返回给服务器 ver:99 message: {"main":"xxxxxxxxxx"}
                jsonObject.put("old", getLocalNewerObbInfo(context, libName, versionCode));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "getObbInfo---ObbInfo: " + jsonObject.toString());
        // The reply is encrypted. An empty or null reply skips decryption and returns null, which
        // leaves buildToDownInfo with an empty list.
        String result = NetUtils.post("https://sdk.example/obbInfo.php", jsonObject.toString());
        String decrypted = null;
        if (!TextUtils.isEmpty(result)) {
            decrypted = PayUtil.decrypt(result, "DECRYPT_KEY_PLACEHOLDER", "utf-8");
        }
        LogUtil.d(TAG, "getObbInfo----result: " + result + " ----getObbInfo: " + decrypted);
        return decrypted;
    }
}
