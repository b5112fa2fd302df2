/*
 * Turns server JSON into lists and maps of package data, and stores a pending-import package map
 * in the sp_total_info preferences. Each parser catches its own parse errors and returns what it
 * had gathered by then: an empty or partial collection, or null for the download address.
 * parserGameTypeToMap also asks GameTypeHelper to recheck each package and writes a switch flag to
 * preferences. parserWaitForImportPkgs and saveWaitForImportPkgs read and write the same
 * fgo_wait_for_import_pkg key, holding a JSON array of pkg/version objects.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.SpUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = "JsonUtil";
    /**
     * 解析黑名单
     */
    @Deprecated
    public static List<String> parserBlackList(String json) {
        // Expects an object with a blacklist array of objects that carry blackname. Blank names
        // are skipped. A malformed entry ends the loop but keeps the names already added.
        List<String> blackName = new ArrayList<String>();

        try {
            try {
                JSONObject jsonObj = new JSONObject(json);
                JSONArray jsonArray = jsonObj.getJSONArray("blacklist");
                int blacklistLength = jsonArray.length();
                for (int i = 0; i < blacklistLength; i++) {
                    String name = jsonArray.getJSONObject(i).getString("blackname");

                    if (!TextUtils.isEmpty(name)) {
                        blackName.add(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {

        }

        return blackName;
    }

    public static List<String> parserTopAppsList(String json) {
        // Delegates with the fixed array key topAppslist.
        return parserAppsList(json, "topAppslist");
    }

    /**
     * 解析精品推荐列表集合
     */
    public static List<String> parserAppsList(String json, String appslist_name) {
        // Reads the array under the given key and takes each element's name field. An element that
        // is not an object, or has no name, throws and ends the loop, so only the names before it
        // are returned.
        List<String> appsName = new ArrayList<String>();

        try {
            try {
                JSONObject jsonObj = new JSONObject(json);
                JSONArray jsonArray = jsonObj.getJSONArray(appslist_name);
                int applistLength = jsonArray.length();
                for (int i = 0; i < applistLength; i++) {
                    String name = jsonArray.getJSONObject(i).getString("name");

                    if (!TextUtils.isEmpty(name)) {
                        appsName.add(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {

        }

        return appsName;
    }

    /**
     * 解析推荐安装列表集合
     */
    public static List<String> parserRecommend(String json) {
        // Unlike parserAppsList, names are URL-decoded as UTF-8, so a plus sign becomes a space,
        // and empty names are kept.
        List<String> data = new ArrayList<String>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray localJsonArray = jsonObj.getJSONArray("recommend");
            for (int i = 0; i < localJsonArray.length(); i++) {
                // A non-object element throws ClassCastException here, which the outer catch turns
                // into an early return of the partial list.
                JSONObject jsonObject = (JSONObject) localJsonArray.get(i);
                String name = URLDecoder.decode(jsonObject.getString("name"), "UTF-8");
                data.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns three maps keyed by package, under the keys game (resolved type), ext (attr, default
     * 0) and crack (a fixed marker). Only packages in pkgs that have an object under the game key
     * are considered. Empty json or unparseable json yields three empty maps.
     */
    public static HashMap<String, HashMap<String, Integer>> parserGameTypeToMap(String json,
                                                                                List<String> pkgs, Context context) {
        HashMap<String, Integer> gameType = new HashMap<>();
        HashMap<String, Integer> ext = new HashMap<>();
        HashMap<String, Integer> crackMap = new HashMap<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                try {
                    JSONObject allGameJson = jsonObj.optJSONObject("game");
                    if (allGameJson != null) {
                        // A null pkgs list throws inside the inner try, so the per-game maps stay
                        // empty but the switch flag below is still written.
                        for (String pkg : pkgs) {
                            JSONObject pkgJson = allGameJson.optJSONObject(pkg);
                            if (pkgJson == null) {
                                continue;
                            }
                            ext.put(pkg, pkgJson.optInt("attr", 0));
                            // optInt gives 0 when gametype is absent, so such a package still gets
                            // type 0 in the game map.
                            int type = pkgJson.optInt("gametype");
                            JSONObject recheck = pkgJson.optJSONObject("recheck");
                            // A non-negative recheck result overrides the server type. A negative
                            // one keeps the server type, and if the entry has a recheck key the
                            // package is also put in crackMap.
                            int recheckGameType = GameTypeHelper.recheckGameType(pkg, recheck, context);
                            com.galtenor.kxqp.gs.util.LogUtil.d("JsonUtil", "parserGameTypeToMap recheckGameType: " + recheckGameType);
                            if (recheckGameType >= 0) {
                                type = recheckGameType;
                            } else if (pkgJson.has("recheck")) {
                                Log.d(TAG, "parserGameTypeToMap/crack version: ");
                                crackMap.put(pkg, 153);
                            }
                            // bit 0x10 set: keep only the low four bits
                            if ((type & (byte) 16) == 0x10) {
                                // Example: 19 (0x13) has bit 0x10 set and becomes 3, while 35
                                // (0x23) does not and stays 35.
                                type &= 15;
                            }
                            // Only a negative type, which can come only from the server's
                            // gametype, is left out of the game map.
                            if (type >= 0) {
                                gameType.put(pkg, type);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The top-level type field is read as a boolean, false when missing. It is stored
                // even if the per-game section failed, because that section has its own try.
                boolean oneClickSwitch = jsonObj.optBoolean("type");
                SpUtils.getInstance(context, "sp_total_info").putBoolean("game_type_switch", oneClickSwitch);
                Log.d(TAG, "CustomIntentService: " + oneClickSwitch);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HashMap<String, HashMap<String, Integer>> result = new HashMap<>();
        result.put("game", gameType);
        result.put("ext", ext);
        result.put("crack", crackMap);
        return result;
    }

    /**
     * Maps each data[].pkg to its signCheckFail integer, which is 0 when absent. Non-object
     * entries and entries with an empty pkg are skipped. A missing data array makes optJSONArray
     * return null, and the exception that follows leaves the map empty.
     */
    public static HashMap<String, Integer> parseSignMap(String json) {
        HashMap<String, Integer> result = new HashMap<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                JSONArray dataArray = jsonObj.optJSONArray("data");
                int size = dataArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = dataArray.optJSONObject(i);
                    if (jsonObject == null) {
                        continue;
                    }
                    final String pkg = jsonObject.optString("pkg");
                    int signCheckFail = jsonObject.optInt("signCheckFail");
                    if (!TextUtils.isEmpty(pkg)) {
                        result.put(pkg, signCheckFail);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads back the array written by saveWaitForImportPkgs into a package-to-version map. An
     * empty stored value gives an empty map, non-object elements are skipped, and a missing
     * version becomes 0.
     */
    public static Map<String, Long> parserWaitForImportPkgs(Context context) {
        String pkgsJson = SpUtils.getInstance(context, "sp_total_info").getString("fgo_wait_for_import_pkg", "");
        Log.d(TAG, "refreshWaitForImportPkg pkgs: " + pkgsJson);
        Map<String, Long> result = new HashMap<>();
        if(TextUtils.isEmpty(pkgsJson)) {
            return result;
        }
        try {
            JSONArray pkgsArray = new JSONArray(pkgsJson);
            int size = pkgsArray.length();
            for(int i = 0 ;i < size; i++) {
                JSONObject pkgJson = pkgsArray.optJSONObject(i);
                if(pkgJson == null) {
                    continue;
                }
                final String pkg = pkgJson.optString("pkg");
                final long versionCode = pkgJson.optLong("version");
                result.put(pkg, versionCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stores the map as an array of pkg/version objects in key-set iteration order. An empty map,
     * or a JSON error while building, stores the empty string, which parserWaitForImportPkgs reads
     * as no packages. A null map leaves the stored value as it was.
     */
    public static void saveWaitForImportPkgs(Map<String, Long> pkgMap, Context context){
        if(pkgMap == null) {
            return;
        }
        String waitImportPkg = "";
        if(pkgMap.size() > 0) {
            JSONArray waitImportPkgArray;
            try {
                waitImportPkgArray = new JSONArray();
                Set<String> keys = pkgMap.keySet();
                int i = 0;
                for (String key :keys) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("pkg", key);
                    jsonObject.put("version", pkgMap.get(key));
                    waitImportPkgArray.put(i, jsonObject);
                    i++;
                }
                waitImportPkg = waitImportPkgArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "GameTypeHelper saveWaitForImportPkgs: " + e.getMessage());
            }
        }
        Log.d(TAG, "GameTypeHelper saveWaitForImportPkgs: " + waitImportPkg);
        SpUtils.getInstance(context, "sp_total_info").
                putString("fgo_wait_for_import_pkg", waitImportPkg);
    }

    /**
     * Collects each element's lib string. A non-object element makes optJSONObject return null,
     * and the NullPointerException ends the loop, keeping earlier entries.
     */
    public static List<String> parserGameTypeLib(String json, Context context) {
        List<String> libList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                libList.add(jsonArray.optJSONObject(i).optString("lib"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return libList;
    }

    /**
     * Returns the gpDownload string, or an empty string when that key is missing. Empty input or
     * malformed JSON returns null.
     */
    public static String parserGpDownAddress(String json, Context context){
        try{
            if(!TextUtils.isEmpty(json)){
                JSONObject jsonObject = new JSONObject(json);
                return jsonObject.optString("gpDownload");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
