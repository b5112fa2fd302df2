/*
 * Builds storage paths for the app. Private paths sit under the package's data directory, whose
 * value is cached in the static dataPkgPath on first use. External paths are derived from
 * getExternalFilesDir. Several getters call ensureDirExists so the directory exists before its
 * path is returned, and the directory paths end with a separator so callers can append names.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import app.util.GameInfoUtil;
import log.Logger;

/**
 * 存储的相关路径的类。
 */

public class PathUtil {

    /**
     * Cached result of getDataPkgPath; once set, it is returned for every later context and never
     * refreshed.
     */
    public static String dataPkgPath;

    /**
     * 获取游戏图片路径(getGameResPath)
     */
    public static String getGameResPath(Context context, String pkg){
        // For example, data path "/data/user/0/p/" and pkg "g" give
        // "/data/user/0/p/game_res/3rd/g.png".
        return getDataPkgPath(context) + String.format("game_res/3rd/" + pkg + ".png");
    }
    /**
     * 获取外置SDCARD路径, 将包名及其后的 /files 替换为指定的文件夹名
     */
    public static String getExternalSubDir(Context context, String pkgName) {
        // Returns an empty string when external storage is not mounted. For example,
        // ".../Android/data/my.app/files" with pkgName "other" becomes ".../Android/data/other".
        String strPath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = context.getExternalFilesDir(null);
            strPath = dir.getAbsolutePath();
            strPath = strPath.replace(context.getPackageName() + "/files", pkgName);
        }
        return strPath;
    }

    /**
     * 获取外置SDCARD路径, 将其中的包名替换为指定的包名
     */
    public static String getExternalPackageDir(Context context, String pkgName) {
        // Only the package name is swapped, so ".../Android/data/my.app/files" becomes
        // ".../Android/data/other/files"; the result is empty when storage is not mounted.
        String strPath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = context.getExternalFilesDir(null);
            strPath = dir.getAbsolutePath();
            strPath = strPath.replace(context.getPackageName(), pkgName);
        }
        return strPath;
    }

    /**
     * acl地址
     */
    public static String getAclPath(Context context){
        String userPath = PathUtil.getDataPkgPath(context) + "acl" + File.separator;
        PathUtil.ensureDirExists(userPath);
        return userPath;
    }

    /**
     * /data/data/pkg的地址
     */
    public static String getDataPkgPath(Context context) {
        if (!TextUtils.isEmpty(dataPkgPath)) {
            return dataPkgPath;
        }
        StringBuilder sb = new StringBuilder(context.getFilesDir().toString());
        // Drops the last segment of the files directory; for example, "/data/user/0/my.app/files"
        // gives "/data/user/0/my.app/".
        String userPath = sb.substring(0, sb.lastIndexOf("/")) + "/";
        Logger.d("PathUtil", "getDataPkgPath userPath: " + userPath);
        dataPkgPath = userPath;
        return userPath;
    }

    public static String getZsConfigAclPath(Context context){
        String userPath = PathUtil.getDataPkgPath(context)
                + "zs_config"  + File.separator
                + "acl"  + File.separator;
        PathUtil.ensureDirExists(userPath);
        return userPath;
    }

    public static String getExternalFilesPath(Context context){
        // Fallback returned when getExternalFilesDir fails or returns null, since the resulting
        // exception is caught below.
        String zsconfigPath = "/storage/emulated/0/Android/data/" + context.getPackageName() + "/files/";
        try {
            File dir = context.getExternalFilesDir(null);
            zsconfigPath = dir.getAbsolutePath();
            // Guarantees a trailing separator so callers can append file names directly.
            if (!zsconfigPath.endsWith(File.separator)){
                zsconfigPath += File.separator;
            }
            PathUtil.ensureDirExists(zsconfigPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zsconfigPath;
    }
    /**
     * gameType下的资源
     */
    public static String getGameTypeResPath(Context context, String fullName) {
        String userPath = PathUtil.getDataPkgPath(context) + "game_res/gameType/";
        PathUtil.ensureDirExists(userPath);
        userPath += fullName;
        return userPath;
    }
    public static String getUnzipPath(Context context, String pkg) {
        // Adds no separator before "unzip", so the join relies on the string GameInfoUtil returns.
        return GameInfoUtil.getGameCacheDir(context, pkg) + "unzip" + File.separator;
    }

    public static String getZipPath(Context context, String pkg) {
        return GameInfoUtil.getGameCacheDir(context, pkg) + "zip" + File.separator;
    }

    /**
     * Returns false for a null or empty path, and true when something already exists there, even a
     * regular file. Otherwise it returns whether mkdirs created the directory and its parents.
     */
    public static boolean ensureDirExists(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        boolean exist = file.exists();
        if (!exist) {
            return file.mkdirs();
        }
        return exist;
    }
}
