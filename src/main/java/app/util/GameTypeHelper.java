/*
 * Loads four static maps from package name to integer (game type, extension, crack and sign), each
 * from its own cached file, and answers type and sign-pending lookups against them. init must run
 * before lookups mean anything, since the maps start empty. importLibraries resolves APK paths for
 * semicolon-separated package names and passes them to refreshPackageTypes. refreshPackageTypes
 * hashes each archive signature and either processes the records directly or sends them to a
 * service. The maps are static and shared, and the synchronized methods lock on the single
 * instance.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.PathUtil;

import app.actions.CheckGameTypeAction;
import app.qualavik.GameUtil;
import app.log.Logger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用来判断某个包名的游戏类型。
 */
public class GameTypeHelper {

    private final static String TAG = "GameTypeHelper";
    /**
     * Single shared object returned by getInstance; its lock guards the synchronized methods.
     */
    public static GameTypeHelper instance = new GameTypeHelper();
    /* 包名列表 */
    public static HashMap<String, Integer> gameTypeMap = new HashMap<>();
    /* 扩展包名 */
    public static HashMap<String, Integer> extTypeMap = new HashMap<>();
    /* 破解包 */
    public static HashMap<String, Integer> crackTypeMap = new HashMap<>();
    /**
     * A package absent from this map, or mapped to 1, counts as still needing signature
     * collection.
     */
    public static HashMap<String, Integer> signTypeMap = new HashMap<>();

    public static GameTypeHelper getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    public synchronized void init(Context context) {

        // Each map is replaced only when its cache load is non-empty, so a null or empty read
        // keeps the entries already held rather than clearing them.
        HashMap<String, Integer> gameMap = FileUtil.initGameTypeFromCache(PathUtil.getGameTypeResPath(context, "game"), context);
        if (gameMap != null && gameMap.size() > 0) {
            gameTypeMap.clear();
            gameTypeMap.putAll(gameMap);
        }
        if (Logger.isDebug)
            Logger.d(TAG, "init mGameTypeMap : " + gameTypeMap);

        // 扩展支持
        String extPath = PathUtil.getGameTypeResPath(context, "ext");
        HashMap<String, Integer> extMap = FileUtil.initGameTypeFromCache(extPath, context);
        if (extMap != null && extMap.size() > 0) {
            extTypeMap.clear();
            extTypeMap.putAll(extMap);
        }
        // Walks every extension key, including ones kept from an earlier init; loadLib does
        // nothing unless onLibLoad is overridden.
        for (String s : extTypeMap.keySet()) {
            loadLib(s, context);
        }

        String crackPath = PathUtil.getGameTypeResPath(context, "crack");
        HashMap<String, Integer> crackMap = FileUtil.initGameTypeFromCache(crackPath, context);
        if (crackMap != null && crackMap.size() > 0) {
            crackTypeMap.clear();
            crackTypeMap.putAll(crackMap);
        }

        String signPath = PathUtil.getGameTypeResPath(context, "sign");
        HashMap<String, Integer> signMap = FileUtil.initGameTypeFromCache(signPath, context);
        if (signMap != null && signMap.size() > 0) {
            signTypeMap.clear();
            signTypeMap.putAll(signMap);
        }
    }

    public synchronized int getType(String gameName) {
        if (TextUtils.isEmpty(gameName))
            return 0;
        // Empty or unknown names both give 0, so 0 reads as "no known type".
        int result = 0;
        Integer temp = gameTypeMap.get(gameName);
        if (temp != null)
            result = temp.intValue();
        return result;

    }

    /**
     * 通过签名列表是否含有对应包名来判断是否需要进行签名采集
     */
    public synchronized boolean isSignPending(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        boolean result = false;
        Integer temp = signTypeMap.get(packageName);
        // Example: a missing name gives true, 1 gives true and 2 gives false; an empty name
        // returned false above.
        if (temp == null || temp == 1) {
            result = true;
        }
        return result;
    }

    /**
     * 添加签名信息并保存到文件
     */
    public synchronized void addSign(HashMap<String, Integer> signMap, Context context) {
        if (signMap != null && signMap.size() != 0) {
            // The whole sign map is replaced, not merged, then written back to the sign cache
            // path; null or empty input changes and writes nothing.
            signTypeMap.clear();
            signTypeMap.putAll(signMap);
            if (Logger.isDebug)
                Logger.d(TAG, "addSign : " + signTypeMap);
            FileUtil.saveGameTypeToFile(PathUtil.getGameTypeResPath(context, "sign"), context, signTypeMap);
        }
    }

    /**
     * 整理包名及签名，isReal为true时直接处理，否则交给服务处理
     */
    public void refreshPackageTypes(Context context, boolean isPlugin, JSONArray results, boolean isReal) {
        if (results == null || context == null)
            return;
        try {
            JSONArray packages = new JSONArray();
            int length = results.length();
            for (int i = 0; i < length; i++) {
                // Each output record pairs the "lib" name with the MD5 of the archive signature
                // read from "path"; optString gives an empty string for a missing key.
                JSONObject jsonObj = new JSONObject();
                JSONObject json = results.getJSONObject(i);
                String lib = json.optString("lib");
                String path = json.optString("path");
                String s = GameUtil.md5(GameUtil.getArchiveSignature(context, path));
                jsonObj.put("sign", s);
                jsonObj.put("pkgname", lib);
                packages.put(i, jsonObj);
            }
            // With isReal the packages are processed in the calling thread; otherwise an explicit
            // intent to SmtServService carries them as a JSON string, under an action built from
            // this app's package name, with the plugin flag as "imported".
            if (isReal) {
                CheckGameTypeAction action = new CheckGameTypeAction();
                action.processPackages(context, isPlugin, packages);
            } else {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), SmtServService.class.getName()));
                intent.setAction(context.getPackageName() + ".refresh.game.type");
                intent.putExtra("pkgInfo", packages.toString());
                intent.putExtra("imported", isPlugin);
                context.startService(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 导入以分号分隔的库包名
     */
    public void importLibraries(Context context, String libName, boolean isReal) {
        if (context == null || TextUtils.isEmpty(libName))
            return;
        try {
            // Example: "a;b" gives two names, and "a;" gives one because split drops trailing
            // empty strings. Names whose APK path is not found are skipped, so an empty array can
            // still be passed on.
            String[] libs = libName.split(";");
            if (libs.length > 0) {
                JSONArray results = new JSONArray();
                final int size = libs.length;
                for (int i = 0; i < size; i++) {
                    String name = libs[i];
                    String fetchName = GameUtil.findApkPath(context, name);
                    if (TextUtils.isEmpty(fetchName))
                        continue;
                    JSONObject json = new JSONObject();
                    json.put("lib", name);
                    json.put("path", fetchName);
                    results.put(json);
                }
                // Imported libraries are always marked as plugins.
                refreshPackageTypes(context, true, results, isReal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only forwards to onLibLoad, which is empty here, so a subclass can hook each extension
     * package init loads.
     */
    public void loadLib(String libName,Context context){
        onLibLoad(libName,context);
    }

    /**
     * 空方法
     */
    public void onLibLoad(String libName, Context context) {

    }
}
