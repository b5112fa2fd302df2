package com.galtenor.kxqp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mibelor.gspace.BuildConfig;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * This build's channel and version values (the map that ApkInfo and DualaidApkInfo load by
 * reflection through getAllInfos), the statistics ids, and the key-value file game_res/info.data.
 */
public class GameUtilBuild {

    private static final GameUtilBuild INSTANCE = new GameUtilBuild();

    public static GameUtilBuild getIntance() {
        return INSTANCE;
    }

    public static Map<String, String> getAllInfos(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("mainch", String.valueOf(BuildConfig.mainChId));
        map.put("subch", String.valueOf(BuildConfig.subChId));
        map.put("apkmainch", String.valueOf(BuildConfig.mainChId));
        map.put("apksubch", String.valueOf(BuildConfig.subChId));
        map.put("vername", BuildConfig.VERSION_NAME);
        map.put("mainver", String.valueOf(BuildConfig.mainVersion));
        map.put("currmainver", String.valueOf(BuildConfig.mainVersion));
        map.put("compver", String.valueOf(BuildConfig.compVersion));
        map.put("currcompver", String.valueOf(BuildConfig.compVersion));
        map.put("otaver", String.valueOf(BuildConfig.oTAVersion));
        return map;
    }

    public static int getMainChId(Context context) {
        return Integer.parseInt(getAllInfos(context).get("mainch"));
    }

    public static int getSubChId(Context context) {
        return Integer.parseInt(getAllInfos(context).get("subch"));
    }

    /** The statistics user id, once the statistics module has stored it. */
    public static String getUqId(Context context) {
        return prefs(context).getString("statistics_uqid", "");
    }

    /** The statistics client id; info.data holds it while the preference is empty. */
    public static String getCliendId(Context context) {
        String cqid = prefs(context).getString("statistics_cqid", "");
        if (TextUtils.isEmpty(cqid)) {
            String fileCqid = getInfoFromFile(context, "cqid");
            cqid = fileCqid == null ? "" : fileCqid;
        }
        return cqid;
    }

    /** The app's data directory (/data/data/pkg/), with a trailing separator. */
    public static String getDataPkgPath(Context context) {
        return context.getFilesDir().getParent() + File.separator;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS);
    }

    private static File infoFile(Context context) {
        return new File(getDataPkgPath(context) + "game_res/info.data");
    }

    private static JSONObject readInfo(Context context) {
        File f = infoFile(context);
        if (f.exists()) {
            try (FileInputStream in = new FileInputStream(f)) {
                byte[] bytes = new byte[(int) f.length()];
                int n = in.read(bytes);
                return new JSONObject(new String(bytes, 0, Math.max(n, 0), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** The value stored under key in info.data; "" when absent, null when there is no readable file. */
    public static String getInfoFromFile(Context context, String key) {
        JSONObject info = readInfo(context);
        return info == null ? null : info.optString(key);
    }

    /** Stores a non-blank value under a key that info.data does not hold yet. */
    public void saveInfoToFile(Context context, String key, String val) {
        if (val == null || val.trim().isEmpty()) {
            return;
        }
        JSONObject info = readInfo(context);
        if (info == null) {
            info = new JSONObject();
        } else if (info.has(key)) {
            return;
        }
        try {
            info.put(key, val);
            File f = infoFile(context);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(info.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
