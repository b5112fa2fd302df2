/*
 * Caches ad SDK configuration per type and position, plus ad results, in the ad_sdk_config_cache
 * preferences. The instance holds one working JSONObject and JSONArray. setNewSession starts a
 * fresh object holding new_session with an empty array, addSdkAd appends items to that array, and
 * setSdkDone stores the object with the array under ad in preference key type_position.
 * getNewSession, getSdkAd and checkHasSdkCacheConfig load that stored object into the same field.
 * Ad results are kept apart as a JSON array under ad_result_new_type_position, merged entry by
 * entry in restoreAdResult.
 */
package com.galtenor.kxqp.avds.socket;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告sdk配置缓存
 */

public class AdConfigCache {
    private final static String SP_FILE = "ad_sdk_config_cache";
    private SharedPreferences sp;
    private String TAG = "AdConfigCache";
    /**
     * Shared working object for every type and position. Once it is set, getNewSession and
     * getSdkAd return from it whatever arguments they get, until setNewSession or
     * checkHasSdkCacheConfig replaces it.
     */
    private JSONObject jsonObject;
    /**
     * Created only by setNewSession; until then addSdkAd drops items and setSdkDone writes
     * nothing.
     */
    private JSONArray jsonArray;

    public AdConfigCache(Context context) {
        sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }


    /**
     * Does nothing before a session or a cached config has set jsonObject.
     */
    private void put(String key, Object obj) {
        if (jsonObject == null)
            return;
        try {
            jsonObject.put(key, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getNewSession(String ad_type, String ad_position) {
        // Loads from preferences only when no object is held. If nothing is stored, parsing the
        // default empty string throws, jsonObject stays null and null is returned.
        if (jsonObject == null) {
            String ad_cache = ad_type + "_" + ad_position;
            String sdk_cache = sp.getString(ad_cache, "");
            try {
                jsonObject = new JSONObject(sdk_cache);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonObject == null)
            return null;
        return jsonObject.optJSONObject("new_session");
    }

    /**
     * Uses the same lazy load as getNewSession; returns null when the object is absent or has no
     * ad array.
     */
    public JSONArray getSdkAd(String ad_type, String ad_position) {
        if (jsonObject == null) {
            String ad_cache = ad_type + "_" + ad_position;
            String sdk_cache = sp.getString(ad_cache, "");
            try {
                jsonObject = new JSONObject(sdk_cache);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonObject == null)
            return null;

        return jsonObject.optJSONArray("ad");
    }

    public void setNewSession(JSONObject newSession) {
        Logger.d(TAG, "setNewSession: session = " + newSession);
        // Discards any previous working object and array, so items added since the last setSdkDone
        // are lost.
        jsonObject = new JSONObject();
        jsonArray = new JSONArray();
        put("new_session", newSession);
    }

    public void addSdkAd(JSONObject adItem) {
        if (adItem == null)
            return;
        if (jsonArray == null) {
            return;
        }
        try {
            jsonArray.put(adItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only when a session exists and at least one ad was added; with an empty array the
     * earlier stored config stays as it was.
     */
    public void setSdkDone(String ad_type, String ad_position) {
        Logger.d(TAG, "setSdkDone: ad_type = " + ad_type + ", ad_position = " + ad_position + ", " + (jsonArray == null ? "null" : jsonArray.length()));
        if (jsonObject == null)
            return;
        if (jsonArray == null)
            return;
        if (jsonArray.length() == 0)
            return;
        // The array is attached just before saving, so the stored object has both new_session and
        // ad; apply() writes asynchronously.
        put("ad", jsonArray);
        sp.edit().putString(ad_type + "_" + ad_position, jsonObject.toString()).apply();
    }

    /**
     * Besides answering, this replaces jsonObject with the stored config when it parses. On a
     * parse failure jsonObject keeps its previous value and false is returned.
     */
    public boolean checkHasSdkCacheConfig(String ad_type, String ad_position) {
        boolean hasCache = false;
        String ad_cache = ad_type + "_" + ad_position;
        String sdk_cache = sp.getString(ad_cache, "");
        if (!TextUtils.isEmpty(sdk_cache)) {
            hasCache = true;
            try {
                jsonObject = new JSONObject(sdk_cache);
            } catch (JSONException e) {
                e.printStackTrace();
                hasCache = false;
            }
        }
        Logger.d(TAG, "checkHasSdkCacheConfig: ad_type = " + ad_type + ", ad_position = " + ad_position + ", hasConfig = " + hasCache);
        return hasCache;
    }

    public void restoreAdResult(String ad_type, String ad_position, JSONObject jobj) {
        restoreAdResult(ad_type, ad_position, jobj, true);
    }

    /**
     * retry limits the method to one extra pass: if the stored results cannot be read, the key is
     * removed and the call repeats once, this time starting from an empty list.
     */
    private void restoreAdResult(String ad_type, String ad_position, JSONObject jobj, boolean retry) {
        Logger.d(TAG, "restoreAdResult: ad_type = " + ad_type + ", ad_position = " + ad_position + ", result = " + jobj);
        if (jobj == null || TextUtils.isEmpty(jobj.toString())) {
            Log.e(TAG, "restoreAdResult: result is empty");
            return;
        }
        String adResult = getAdResult(ad_type, ad_position);
        // Local array; the jsonArray field used by addSdkAd is not touched.
        JSONArray jsonArray = null;
        if (TextUtils.isEmpty(adResult)) {
            jsonArray = new JSONArray();
            jsonArray.put(jobj);
        } else {
            try {
                jsonArray = new JSONArray(adResult);
                final int length = jsonArray.length();
                boolean hasUpdate = false;
                if (length > 0) {
                    // Entries match when both adTag and ty are equal, and the first match is
                    // replaced in place. With stored [{adTag:a,ty:1},{adTag:b,ty:1}] and a result
                    // {adTag:b,ty:1}, only index 1 changes and the length stays 2.
                    for (int index = 0; index < length; index++) {
                        final JSONObject last = jsonArray.optJSONObject(index);
                        if (last != null &&
                                last.optString("adTag").equals(jobj.optString("adTag")) &&
                                last.optString("ty").equals(jobj.optString("ty"))) {
                            Logger.d(TAG, "restoreAdResult: last = " + last);
                            Logger.d(TAG, "restoreAdResult: curr = " + jobj);
                            jsonArray.put(index, jobj);
                            hasUpdate = true;
                            break;
                        }
                    }
                }
                // No match appends, so each distinct adTag and ty pair keeps one entry.
                if (!hasUpdate) {
                    jsonArray.put(jobj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "restoreAdResult: jsonArray = " + jsonArray);
        // A null array here means the stored results were not a valid JSON array, since the
        // constructor threw before assignment.
        if (jsonArray != null && jsonArray.length() > 0) {
            sp.edit().putString("ad_result_new_" + ad_type + "_" + ad_position, jsonArray.toString()).apply();
        } else {
            sp.edit().remove("ad_result_new_" + ad_type + "_" + ad_position).apply();
            if (retry) {//重试一次
                restoreAdResult(ad_type, ad_position, jobj, false);
            }
        }
    }

    /**
     * Returns an empty string when nothing is stored, which restoreAdResult treats as starting a
     * new list.
     */
    public String getAdResult(String ad_type, String ad_position) {
        String sdk_cache = sp.getString("ad_result_new_" + ad_type + "_" + ad_position, "");
        Logger.d(TAG, "getAdResult: ad_type = " + ad_type + ", ad_position = " + ad_position + ", " + sdk_cache);
        return sdk_cache;
    }
}
