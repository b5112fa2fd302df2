/*
 * Works with the OBB expansion files of another package, named libName. getObbDirPath maps this
 * app's OBB directory to libName's directory. getLocalNewerObbInfo scans that directory for main
 * and patch files older than a given version and returns their MD5s, filling in any that are
 * missing in the ObbInfo database. requestObbInfo sends those hashes with common params to the OBB
 * server and decrypts the reply. ObbRequest turns the decrypted JSON into at most two ObbInfo
 * download entries, one main and one patch.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.ui.data.model.ObbInfo;
import com.galtenor.kxqp.util.FileUtil;
import com.ralnenia.patcher.PatcherInstall;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import crypto.FingerprintProvider;
import log.Logger;

public class ObbInfoUtil {

    //获取本地最新的obb信息
    public static JSONObject getLocalNewerObbInfo(Context context, String libName, long obbver) {
        // Stays empty when obbver is 0 or less, or when no matching file is found.
        JSONObject oldJson = new JSONObject();
        if (obbver > 0) {
            String obbDir = getObbDirPath(context, libName);
            File file = new File(obbDir);
            // Holds, for each of "main" and "patch", the highest local version found that is below
            // obbver.
            Map<String, Integer> infoHashMap = new HashMap<>(2); //每种类型取低于obbver的最高本地版本
            if (file.isDirectory()){ //扫描所有的名字
                String[] files = file.list();
                if (null != files) {
                    // Matches names of the form type.version.libName. For example,
                    // "patch.57.com.example.game" gives group 1 = "patch" and group 2 = "57".
                    Pattern pattern = Pattern.compile("(main|patch)\\.(\\d+)\\." + libName + "");
                    for (int i = 0; i < files.length; i++) {
                        String tmpFile = files[i];
                        Matcher matcher = pattern.matcher(tmpFile);
                        Logger.d("ObbInfoUtil", "getLocalNewerObbInfo: " + tmpFile);
                        if (matcher.matches() && !TextUtils.isEmpty(matcher.group(2))) {
                            // A digit run longer than int range makes parseInt throw
                            // NumberFormatException, and nothing in this method catches it.
                            int localObbVe = Integer.parseInt(matcher.group(2));
                            String type = matcher.group(1);
                            int currentObbVer = infoHashMap.get(type) == null ? 0 : infoHashMap.get(type);
                            // Example with obbver 120 and files main.100, main.110 and main.130:
                            // 130 is skipped and 110 is kept. A version of 0 is never kept because
                            // it must exceed the starting value 0.
                            if (localObbVe < obbver && localObbVe > currentObbVer) {
                                new StringBuilder().append("getLocalNewerObbInfo: ").append(type).append("\t").append(localObbVe);
                                infoHashMap.put(type, localObbVe);
                            }
                        }
                    }
                }
            }
            // 检查可用的补丁
            for (Map.Entry<String, Integer> entry : infoHashMap.entrySet()) {
                String type = entry.getKey();
                int localObbVe = entry.getValue();

                // getObbDirPath always returns a path ending in '/', so plain concatenation gives
                // a full file path.
                String filePath = obbDir + type + "." + localObbVe + "." + libName + "";

                //通过数据库获取md5
                ObbInfo obbInfo = ObbInfo.parseInfoFromDb(context, libName, type, localObbVe);

                String obbMd5 = obbInfo.md5;
                //数据库中没有md5时，计算文件md5并更新数据库
                boolean upDateDatabase = false;
                // The MD5 is computed from the file only when the database has none. The file's
                // modification time is stored alongside it so the record can be saved below.
                if (TextUtils.isEmpty(obbMd5)) {
                    upDateDatabase = true;
                    obbMd5 = FileUtil.computeFileMd5(filePath);
                    obbInfo.md5 = obbMd5;
                    File f = new File(filePath);
                    obbInfo.lastModifyTime = f.lastModified();
                }

                new StringBuilder().append("getLocalNewerObbInfo md5 : ")
                        .append(type).append("\t")
                        .append(filePath).append("\t")
                        .append(obbMd5).append("\t")
                        .append(upDateDatabase);
                try {
                    oldJson.put(type, obbMd5);
                    if (upDateDatabase) {
                        // The database row is written only after the hash has been put into the
                        // JSON, so a JSONException skips the update.
                        obbInfo.update(context);
                    }
                } catch (JSONException e) {
                    Log.e("ObbInfoUtil", "getLocalNewerObbInfo: " + e);
                }
            }
        }

        return oldJson;
    }


    /**
     * 获取OBB目录路径
     */
    public static String getObbDirPath(Context context, String libName) {
        String obbDir = null;
        String obbPath = null;
        File f = context.getObbDir();

        if (f != null) {
            obbDir = f.getAbsolutePath();
            //将本应用的包目录替换为目标包目录
            obbDir = obbDir.replaceAll(context.getPackageName(), libName) + "/";
            obbPath = obbDir;
            Logger.d("ObbInfoUtil", "getObbPath obbDir: " + obbDir);
        } else {
            // Fallback used when getObbDir returns null; like the other branch, the result ends
            // with '/'.
            obbDir = Environment.getExternalStorageDirectory() + "/Android/obb/";
            obbPath = obbDir;
            Logger.d("ObbInfoUtil", "getObbDirPath obbPath: " + obbPath);
        }

        return obbPath;

    }

    /**
     * 获取补丁存放路径
     */
    public static String getPatchDiffPath(Context context, ObbInfo obbInfo) {
        return String.format("", getObbFilePath(context, obbInfo.packageName, obbInfo.name, obbInfo.versioncode),
                obbInfo.patchOldVer, ".diff");
    }


    /**
     * Creates the OBB directory as a side effect when it does not yet exist.
     */
    public static String getObbFilePath(Context context, String libName, String name, long versionCode) {
        String obbDir = getObbDirPath(context, libName);
        // 创建文件夹
        File r = new File(obbDir);
        if (!r.exists()) {
            r.mkdirs();
        }
        return String.format("", obbDir, name, versionCode, libName);
    }

    /**
     * 检测文件名
     */
    public static boolean isValidObbName(String info) {
        // Null or empty names are rejected before the suffix check.
        if (TextUtils.isEmpty(info)) {
            return false;
        }
        return info.endsWith("");
    }

    /**
     * No cache is consulted; each call goes straight to the network.
     */
    public static String getObbInfo(Context context, String libName, long currentObbver) {
        return requestObbInfo(context,libName,currentObbver);
    }

    //直接从网络获取
    public static String requestObbInfo(Context context,String libName, long currentObbver){
        JSONObject jsonObject = new JSONObject();
        String obbInfo_res;
        try {
            // Common params are written first, so the keys put afterwards replace any same-named
            // entries.
            GameInfoUtil.fillCommonParams(context,jsonObject);
            jsonObject.put("", currentObbver);
            jsonObject.put("pkg", libName);
            // Local main and patch hashes are attached only when the native patcher is available.
            if (PatcherInstall.nativeAvailable) {
                jsonObject.put("old", getLocalNewerObbInfo(context,libName,currentObbver));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d("ObbInfoUtil", "getObbInfo---ObbInfo: " + jsonObject.toString());
        //请求
        String result = NetworkUtils.postAuto(ServerUrls.obbInfoUrl, jsonObject.toString());
        //解密
        if (!TextUtils.isEmpty(result)) {
            // Only a non-empty response is decrypted; a null or empty one yields null.
            obbInfo_res = FingerprintProvider.decrypt(result, "", "utf-8");
        } else {
            obbInfo_res = null;
        }
        Logger.d("ObbInfoUtil", "getObbInfo----result: " + result + " ----getObbInfo: " + obbInfo_res);
        return obbInfo_res;
    }

    //构建OBB
    public static class ObbRequest {
        public String libName;
        public long version = 0;

        public String fetchObbJson(Context context) {
            if (TextUtils.isEmpty(libName)) {
                Logger.fatal(context.getPackageName(), "isEmpty(libName)");
            }
            return ObbInfoUtil.getObbInfo(context, libName, version);
        }

        /**
         * Returns main before patch, each included only if present in the response. Any exception,
         * such as a null response or a missing top-level object, is logged with the raw text, and
         * the list built so far is returned.
         */
        public ArrayList<ObbInfo> buildDownloadList(Context context) {
            ArrayList<ObbInfo> result = new ArrayList<>(2);
            String infoText = null;
            try {
                infoText = fetchObbJson(context);
                JSONObject jsonobj = new JSONObject(infoText).optJSONObject("");
                JSONObject maidObj = jsonobj.optJSONObject("main");
                JSONObject patchObj = jsonobj.optJSONObject("patch");
                int obbver = jsonobj.optInt("");
                String pkg = jsonobj.optString("pkg");
                if (null != maidObj) {
                    Logger.d("ObbInfoUtil", "downloadObb main: " + maidObj + " patch: " + patchObj + " obbver: " + obbver);
                    // Each entry takes its version from its own "obbver" field, not from the
                    // top-level value logged above.
                    result.add(ObbInfo.parseFromDownInfo(context, maidObj, "main", pkg, maidObj.optInt("obbver")));
                }

                if (null != patchObj) {
                    result.add(ObbInfo.parseFromDownInfo(context, patchObj, "patch", pkg, patchObj.optInt("obbver")));
                }
            } catch (Exception e) {
                Log.e("ObbInfoUtil", "buildToDownInfo: " + infoText);
            }

            return result;
        }

        /**
         * Setters return this, allowing chains such as new
         * ObbRequest().setLibName(pkg).setVersion(v).buildDownloadList(context).
         */
        public ObbRequest setLibName(String libName) {
            this.libName = libName;
            return this;
        }

        public ObbRequest setVersion(long version) {
            this.version = version;
            return this;
        }
    }
}
