/*
 * Resolves app and reward ad IDs for a platform number from JSON text kept in the app's private
 * SharedPreferences. It falls back to caller or built-in defaults whenever the context, the stored
 * JSON or a key is missing. getIdJson reads the stored text, and getAppId looks under the appId
 * object. getRewardId looks under adId.reward by position and platform, after getDefaultReward
 * picks a fallback from the running package name.
 */
package com.galtenor.kxqp.avds;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:广告ID管理类
 */
public class AvdIdManager {

    public static final String REWARD = "reward";
    private static final String TAG = "AdIdManager";
    public static final String APP_ID = "appId";
    public static final String AD_ID = "adId";
    public static final String POSITION_DEFAULT = "1";
    public static final String POSITION_ICON = "2";
    public static final String PKG_MAIN = "com.galtenor.dualaid";
    public static final String PKG_MULTI_ASSISTANT = "com.mibelor.maid";
    public static final String PKG_WECHAR_DOUBLE = "com.mibelor.dualaid";
    public static final String PKG_WECHAR_MULTI = "com.mibelor.multiaid";
    public static final String PKG_WECHAR_MULTI2 = "com.mibelor.multiopen";
    public static final String PKG_WECHAR_OTHER_BODY = "com.mibelor.masteraid";
    public static final String PKG_WECHAR_OTHER_BODY2 = "com.mibelor.masaid";

    /**
     * Reads jsonObject.appId[platId], e.g. platId 3 reads key "3". A null context, empty JSON, a
     * missing key, an empty value or any parse error yields defaultId.
     */
    public static String getAppId(Context context, int platId, String defaultId) {
        if (context == null) {
            //不报错，保证不会有空引用异常
            Log.e(TAG, "getAppId: context is null");
            return defaultId;
        }
        String idJson = getIdJson(context);
        if (TextUtils.isEmpty(idJson)) {
            return defaultId;
        }

        try {
            JSONObject jsonObject = new JSONObject(idJson);
            String platIdStr = String.valueOf(platId);
            JSONObject appIdJson = jsonObject.optJSONObject(APP_ID);
            // A missing appId object makes this line throw, and the generic catch then returns
            // defaultId.
            String appId = appIdJson.optString(platIdStr, defaultId);
            if (TextUtils.isEmpty(appId)) {
                appId = defaultId;
            }

            return appId;
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultId;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultId;
        }
    }

    /**
     * 默认的RewardId
     */
    public static String getDefaultReward(Context context, int platId, String position) {
        // The fallback depends on the running package name and on whether platId equals
        // AvdsFactory.GDTNEW; any other package or platform gets the common value.
        if (context == null) {
            return "928733974";
        }
        String defaultRewardId = "928733974";
        String pkgName = context.getPackageName();
        switch (pkgName) {
            case PKG_WECHAR_DOUBLE:
                if (platId == AvdsFactory.GDTNEW) {
                    defaultRewardId = "2011315595043512";
                }
                break;
            case PKG_MAIN:
                if (platId == AvdsFactory.GDTNEW) {
                    defaultRewardId = "5031012790898626";
                }
                break;
            default:
                break;
        }
        return defaultRewardId;
    }

    /**
     * Prefers the idJsonNew entry and reads idJson only when that entry is empty or absent. The
     * context must be non-null.
     */
    public static String getIdJson(Context context) {
        SharedPreferences sp = context.getSharedPreferences("baidu", Context.MODE_PRIVATE);
        String idJson = sp.getString("idJsonNew", null);
        if (TextUtils.isEmpty(idJson)) {
            idJson = sp.getString("idJson", null);
        }
        return idJson;
    }

    /**
     * Position POSITION_DEFAULT always returns the built-in default. Other positions read
     * adId.reward[position][platId], e.g. position "2" and platId 3 read adId.reward."2"."3",
     * falling back to the default on any gap.
     */
    public static String getRewardId(Context context, int platId, String position) {
        String defaultRewardId = getDefaultReward(context, platId, position);
        if (POSITION_DEFAULT.equals(position)) { //默认激励广告
            return defaultRewardId;
        }

        if (context == null) {
            Log.e(TAG, "getRewardId: context is null");
            return defaultRewardId;
        }

        String idJson = getIdJson(context);
        if (TextUtils.isEmpty(idJson)) {
            return defaultRewardId;
        }

        String rewardId;
        try {
            JSONObject jsonObject = new JSONObject(idJson);
            JSONObject rewardJson = jsonObject.optJSONObject(AD_ID).optJSONObject(REWARD);
            String platIdStr = String.valueOf(platId);
            // A missing intermediate object throws here and is caught below, so the default is
            // returned.
            rewardId = rewardJson.optJSONObject(position).optString(platIdStr, defaultRewardId);
            if (TextUtils.isEmpty(rewardId)) {
                return defaultRewardId;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultRewardId;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultRewardId;
        }
        return rewardId;
    }
}
