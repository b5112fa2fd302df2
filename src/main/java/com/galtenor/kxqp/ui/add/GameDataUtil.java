/*
 * Keeps an on-disk cache of installed apps picked for the add-game list. getAppInfo turns an
 * ApplicationInfo into an AddGameBean whose icon path points into the cache directory, and
 * saveBitmapToFile writes that icon as a PNG. cacheAppInfo serializes the bean list to
 * addgame.json in the same directory, and parserAppInfo reads it back and attaches a sort order
 * from VersionManager. ifCached only checks that addgame.json exists, and deleteIconBitmap removes
 * one cached icon. The JSON keys written by cacheAppInfo must match the ones parserAppInfo reads.
 */
package com.galtenor.kxqp.ui.add;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDataUtil {
    private static final String TAG = "GameDataUtil";

    /**
     * Loads the app's icon and writes it as a PNG to path. Nothing is written when the icon can't
     * be turned into a bitmap or path is null or empty. Write errors are printed and swallowed, so
     * callers get no signal of failure.
     */
    public static void saveBitmapToFile(PackageManager pManager, ApplicationInfo appInfo, String path) {
        Bitmap bitmap;
        Drawable icon = appInfo.loadIcon(pManager);
        if (icon instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) icon).getBitmap();
        } else {
            bitmap = ResourceUtil.drawableToBitmap(icon);
        }

        if (bitmap == null || path == null || path.length() == 0) {
            return;
        }

        File file = new File(path);
        // Creates any missing parent folders so FileOutputStream can open the target; the file
        // itself is created by the stream.
        if (!file.exists() || !file.isDirectory()) {
            file.getParentFile().mkdirs();
        }

        OutputStream stream = null;
        try {
            stream = new FileOutputStream(path);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes a cached icon if present; a missing file is a no-op and the delete result is
     * ignored.
     */
    public static void deleteIconBitmap(String bitmapPath) {
        File file = new File(bitmapPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Serializes every bean into one JSON array and stores it as addgame.json in the add-game
     * cache directory, replacing any earlier cache. order is not written, because parserAppInfo
     * recomputes it on every read. Any exception is printed and swallowed.
     */
    public static void cacheAppInfo(Context context, List<AddGameBean> addGames) {
        String path = PathUtil.getCacheAddGamePath(context);
        path += "addgame.json";
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < addGames.size(); i++) {
                AddGameBean addGame = addGames.get(i);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("packageName", addGame.packageName);
                jsonObj.put("versionName", addGame.versionName);
                jsonObj.put("versionCode", addGame.versionCode);
                jsonObj.put("appName", addGame.appName);
                jsonObj.put("iconPath", addGame.iconPath);
                jsonObj.put("flag", addGame.flag);
                jsonObj.put("dependGS", addGame.dependGS);
                jsonArray.put(i, jsonObj);
            }
            String content = jsonArray.toString();
            LogUtil.i(TAG, "cacheAppInfo: -------------addGame: " + content);
            // Content is written to addgame.json.tmp first and renamed into place afterwards, so
            // an interrupted write leaves a stray .tmp file rather than a truncated addgame.json.
            File tmpFile = new File(path + ".tmp");
            if (!tmpFile.exists()) {
                tmpFile.getParentFile().mkdirs();//创建此文件的所有父文件夹
            } else {
                tmpFile.delete();
            }
            tmpFile.createNewFile();//创建新的空白文件

            OutputStreamWriter ows = new OutputStreamWriter(new FileOutputStream(tmpFile), "UTF-8");
            BufferedWriter bw = new BufferedWriter(ows);
            try {
                bw.write(content);
            } finally {
                bw.close();
            }
            tmpFile.renameTo(new File(path));
            ows.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bean from the installed package: the label comes from PackageManager, the flags are
     * copied from ApplicationInfo, and versionCode and versionName are looked up by package name.
     * If the package can't be found, versionName stays "" and versionCode stays 0.
     */
    public static AddGameBean getAppInfo(ApplicationInfo appInfo, Context pContext) {
        PackageManager pManager = pContext.getPackageManager();
        String packageName = appInfo.packageName;
        int flag = appInfo.flags;
        String appName = appInfo.loadLabel(pManager).toString();
        String path = PathUtil.getCacheAddGamePath(pContext);
        // The icon file is named after the package. For example, com.example.game gives <cache
        // dir>com.example.game.png; no separator is inserted, so the cache path is used exactly as
        // returned.
        String iconPath = path + packageName + ".png";
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo pi = pManager.getPackageInfo(packageName, 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AddGameBean addGame = new AddGameBean(versionCode, versionName, flag, packageName, appName, iconPath);
        return addGame;
    }

    /**
     * Rebuilds the bean list from addgame.json. A missing file or an empty first line yields an
     * empty list. An I/O or JSON error yields whatever entries were parsed before it. The result
     * is never null.
     */
    public static List<AddGameBean> parserAppInfo(Context pContext) {
        List<AddGameBean> addGames = new ArrayList<>();
        String path = PathUtil.getCacheAddGamePath(pContext);
        path += "addgame.json";
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                BufferedReader bfd = new BufferedReader(new InputStreamReader(fis));
                String content;
                try {
                    // Only the first line is read, which works because org.json's toString writes
                    // the whole array without line breaks.
                    content = bfd.readLine();
                } finally {
                    bfd.close();
                }

                if (!TextUtils.isEmpty(content)) {
                    JSONArray jsonArray = new JSONArray(content);
                    int size = jsonArray.length();
                    Object jsonObject;
                    HashMap<String, Integer> map = VersionManager.getTopAppsMap(pContext);
                    for (int i = 0; i < size; i++) {
                        // Each element must be an object holding every key below; a missing key
                        // throws JSONException, which ends the loop and keeps the entries already
                        // added.
                        jsonObject = jsonArray.get(i);
                        String packageName = (String) ((JSONObject) jsonObject).get("packageName");
                        String versionName = (String) ((JSONObject) jsonObject).get("versionName");
                        String iconPath = (String) ((JSONObject) jsonObject).get("iconPath");
                        String appName = (String) ((JSONObject) jsonObject).get("appName");
                        int versionCode = (int) ((JSONObject) jsonObject).get("versionCode");
                        int flag = (int) ((JSONObject) jsonObject).get("flag");
                        boolean dependGS = false;
                        // dependGS is read in its own try block so an entry without that key still
                        // loads, with dependGS false.
                        try {
                            dependGS = Boolean.valueOf(((JSONObject) jsonObject).get("dependGS").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AddGameBean addGame = new AddGameBean(versionCode, versionName, flag, packageName, appName, iconPath);
                        addGame.dependGS = dependGS;
                        Integer order = map.get(packageName);
                        // Packages absent from the top-apps map sort last with 10000. For example,
                        // a map {a=1} gives package a order 1 and every other package 10000.
                        addGame.order = order != null ? order : 10000;
                        addGames.add(addGame);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return addGames;
    }

    /**
     * Reports only whether addgame.json exists as a regular file; its contents are not checked, so
     * an unreadable cache still counts as cached.
     */
    public static boolean ifCached(Context pContext) {
        boolean ifCached = false;
        String path = PathUtil.getCacheAddGamePath(pContext);
        String filePath = path + "addgame.json";
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            ifCached = true;
        }
        return ifCached;
    }
}
