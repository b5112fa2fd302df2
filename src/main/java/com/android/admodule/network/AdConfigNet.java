package com.android.admodule.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.admodule.bean.AdConfigBean;
import com.android.admodule.util.LogUtil;
import com.android.admodule.util.SplashTimeUtil;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告配置
 */
public class AdConfigNet {
    private static final String TAG = "AdConfigNet";
    private static final int AD_IS_SUPPORT = 1;
    private static final int AD_NOT_SUPPORT = 0;
    private static final Object sConfigLock = new Object();
    private static volatile AdConfigBean sAdConfigBean;

    public static void updateServerConfig(Context context, String config) {
        Log.d(TAG, "updateServerConfig: " + config + ", context = " + context);
        if (context == null) {
            Log.e(TAG, "updateServerConfig: context is null");
            return;
        }
        // The raw string is stored before it is parsed. Text that does not parse is still saved,
        // and getAdConfigBean answers null for it on a later cold start.
        context.getSharedPreferences("ad_config", Context.MODE_PRIVATE)
                .edit().putString("server_config", config).apply();
        // This uses the same lock as the lazy load in getAdConfigBean, so a fresh server config
        // and a load from preferences do not interleave.
        synchronized (sConfigLock) {
            try {
                sAdConfigBean = new Gson().fromJson(config, AdConfigBean.class);
            } catch (JsonParseException e) {
                Log.e(TAG, "updateServerConfig: config cannot be parsed", e);
            }
        }
    }

    /**
     * Returns the cached config, loading it from the "server_config" preference on first use. It
     * returns null while nothing is stored, and that null is not cached, so later calls read
     * preferences again.
     */
    public static AdConfigBean getAdConfigBean(Context context) {
        if (sAdConfigBean == null) {
            synchronized (sConfigLock) {
                // Check again under the lock, because another thread may have loaded or set the
                // config while this one waited.
                if (sAdConfigBean == null) {
                    String configJson = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE)
                            .getString("server_config", "");
                    if (TextUtils.isEmpty(configJson)) {
                        return null;
                    }
                    try {
                        sAdConfigBean = new Gson().fromJson(configJson, AdConfigBean.class);
                    } catch (JsonParseException e) {
                        Log.e(TAG, "getAdConfigBean: stored config cannot be parsed", e);
                        return null;
                    }
                }
            }
        }
        LogUtil.d(TAG, "getAdConfigBean: " + sAdConfigBean);
        return sAdConfigBean;
    }

    /**
     *  获取支持的广告平台
     */
    public static String getSupportAdPlat() {
        // Each entry is {"AdPlat", "splash", "insert"}, with 1 for supported and 0 for not. For
        // example, id 79 yields {"AdPlat":79,"splash":1,"insert":0}. Entries keep the order of the
        // calls below.
        JSONArray jsonArray = new JSONArray();
        putToJsonArray(jsonArray, getAdPlatStatus(1, AD_IS_SUPPORT, AD_IS_SUPPORT));

        putToJsonArray(jsonArray, getAdPlatStatus(17, AD_IS_SUPPORT, AD_IS_SUPPORT));

        putToJsonArray(jsonArray, getAdPlatStatus(36, AD_IS_SUPPORT, AD_IS_SUPPORT));
        putToJsonArray(jsonArray, getAdPlatStatus(31, AD_IS_SUPPORT, AD_IS_SUPPORT));

        putToJsonArray(jsonArray, getAdPlatStatus(71, AD_IS_SUPPORT, AD_IS_SUPPORT));
        putToJsonArray(jsonArray, getAdPlatStatus(60, AD_IS_SUPPORT, AD_IS_SUPPORT));

        putToJsonArray(jsonArray, getAdPlatStatus(70, AD_IS_SUPPORT, AD_IS_SUPPORT));
        putToJsonArray(jsonArray, getAdPlatStatus(72, AD_IS_SUPPORT, AD_IS_SUPPORT));
        putToJsonArray(jsonArray, getAdPlatStatus(79, AD_IS_SUPPORT, AD_NOT_SUPPORT));

        putToJsonArray(jsonArray, getAdPlatStatus(67, AD_IS_SUPPORT, AD_IS_SUPPORT));

        putToJsonArray(jsonArray, getAdPlatStatus(75, AD_NOT_SUPPORT, AD_IS_SUPPORT));
        putToJsonArray(jsonArray, getAdPlatStatus(28, AD_IS_SUPPORT, AD_IS_SUPPORT));

        Log.d(TAG, "getSupportAdPlat: " + jsonArray.toString());
        return jsonArray.toString();
    }

    /**
     * Null entries are skipped, so a failed getAdPlatStatus leaves no null slot in the array.
     */
    private static void putToJsonArray(JSONArray jsonArray, JSONObject jsonObject) {
        if (jsonObject != null) {
            jsonArray.put(jsonObject);
        }
    }

    /**
     * Returns null if building the object fails, and callers must accept that.
     */
    private static JSONObject getAdPlatStatus(int adPlatId, int splash, int insert) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AdPlat", adPlatId);
            jsonObject.put("splash", splash);
            jsonObject.put("insert", insert);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 时间是否满足并行请求的条件
     */
    public static boolean timeIsOk(Context context) {
        // Stays false unless the parallel strategy, its time section and its splash section are
        // all present.
        boolean timeIsOk = false;
        ParallelStrategyBean parallelStrategyBean = AdConfig.getsParallelStrategyBean(context);
        if (parallelStrategyBean != null) {
            ParallelStrategyBean.TimeDTO time = parallelStrategyBean.getTime();
            if (time != null) {
                ParallelStrategyBean.TimeDTO.Time splash = time.getSplash();
                if (splash != null) {
                    int interval = splash.getTime();
                    int minTime = splash.getMinTime();
                    Log.d(TAG, "timeIsOk: " + interval + ", " + minTime);
                    // A missing "last_show_main_splash_time" reads as 0 and is passed on as the
                    // last show time.
                    timeIsOk = SplashTimeUtil.isReady(context, interval,
                            context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getLong("last_show_main_splash_time", 0),
                            minTime);
                }
            }
        }
        Log.d(TAG, "timeIsOk: " + timeIsOk);
        return timeIsOk;
    }
}
