/*
 * Stores ad configuration JSON strings in the "ad_config" SharedPreferences and parses them with
 * Gson or org.json. The constant config, activated flag and show-day list are cached in static
 * fields; the shake, time and no-ad-button configs are reread on every call. The schedule methods
 * fill a request info map with shake settings chosen by ad plat, ad id and position. The splash
 * variant can also clear show_jump based on the no-ad-button config. Splash position 4 is matched
 * as 8, and insert positions are translated through getServerInsertPosition.
 */
package com.galtenor.kxqp.avds.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.bean.TimeDTO;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.bean.AdShowDayBean;
import com.galtenor.kxqp.splash.bean.NewShakeBean;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    private static final String TAG = "AdConfig";
    private static final int AD_IS_SUPPORT = 1;
    private static final int AD_NOT_SUPPORT = 0;
    private static final Object sConfigLock = new Object();
    /**
     * Boxed, so null means the flag has not yet been read from preferences.
     */
    private static Boolean activatedState;
    /**
     * Cache for getConstantConfig; an empty value counts as not cached.
     */
    private static String adConstantConfig;
    /**
     * Filled by getAdShowDayBeanList and replaced only when that method is asked to refresh.
     */
    private static List<AdShowDayBean> adShowDayBeanList;
    /**
     * In-memory only, created lazily by ensureReleaseAdSet and never written to preferences, so it
     * starts empty in each process.
     */
    private static HashSet<Integer> releasedAdSet;

    /**
     * Returns the JSON array text of the plat numbers listed here. The null returns are only
     * reachable if the list were emptied or put threw.
     */
    public static String getSupportBiddingPlat(Context context) {
        JSONArray supportArray = new JSONArray();
        try {
            supportArray.put(17);
            supportArray.put(36);
            supportArray.put(86);
            supportArray.put(70);
            supportArray.put(72);
            supportArray.put(79);
            supportArray.put(89);
            supportArray.put(90);
            supportArray.put(88);
            supportArray.put(60);
            supportArray.put(1);
            supportArray.put(100);
            supportArray.put(101);
            supportArray.put(31);
            supportArray.put(85);
            supportArray.put(71);
            supportArray.put(93);
            supportArray.put(81);
            supportArray.put(82);
            supportArray.put(83);
            supportArray.put(48);
            supportArray.put(76);
            supportArray.put(108);
            supportArray.put(109);
            supportArray.put(116);
            supportArray.put(117);
            supportArray.put(112);
            supportArray.put(113);

            if (supportArray.length() > 0) {
                return supportArray.toString();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The shorter overloads default reward and insert to 0. For example, (p, 1, 0) gives
     * {"AdPlat":p,"banner":1,"splash":0,"reward":0,"insert":0}.
     */
    private static JSONObject getAdPlatStatus(int adPlat, int banner, int splash) {
        return getAdPlatStatus(adPlat, banner, splash, 0);
    }

    private static JSONObject getAdPlatStatus(int adPlat, int banner, int splash, int reward) {
        return getAdPlatStatus(adPlat, banner, splash, reward, 0);
    }

    private static JSONObject getAdPlatStatus(int adPlat, int banner, int splash, int reward, int insert) {
        try {
            JSONObject status = new JSONObject();
            status.put("AdPlat", adPlat);
            status.put("banner", banner);
            status.put("splash", splash);
            status.put("reward", reward);
            status.put("insert", insert);
            return status;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null on failure; putToJsonArray skips null, so a failed entry is just omitted from the
        // array.
        return null;
    }

    private static void putToJsonArray(JSONArray jsonArray, JSONObject jsonObject) {
        if (jsonObject != null) {
            jsonArray.put(jsonObject);
        }
    }

    /**
     * Returns null when the constant config is empty or unparseable, or has no "appId" object.
     * Otherwise it looks up the plat as a string key (plat 17 uses "17"), and optString yields ""
     * when that key is missing.
     */
    public static String getAppId(Context context, int adPlat) {
        String adConstantConfig = AdConfig.getConstantConfig(context);
        if (TextUtils.isEmpty(adConstantConfig)) {
            return null;
        }
        String appId = null;
        try {
            JSONObject appIdObject = new JSONObject(adConstantConfig).optJSONObject("appId");
            if (appIdObject != null) {
                appId = appIdObject.optString(adPlat + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appId;
    }

    public static String getConstantConfig(Context context) {
        // An empty cached value triggers a preference read on every call until a non-empty config
        // is stored.
        if (!TextUtils.isEmpty(adConstantConfig)) {
            return adConstantConfig;
        }
        adConstantConfig = context.getSharedPreferences(
                "ad_config", Context.MODE_PRIVATE).getString(
                "new_ad_constant_config", "");
        return adConstantConfig;
    }

    //保存和获取是否激活的状态
    public static void setActivatedState(Context context) {
        // commit writes synchronously, unlike the apply calls elsewhere. Only true is ever
        // written, then the cache is set to match.
        context.getSharedPreferences(
                "ad_config", Context.MODE_PRIVATE).edit()
                .putBoolean("is_activated", true).commit();
        activatedState = true;
    }

    public static boolean getActivatedState(Context context) {
        // Read from preferences once; afterwards only setActivatedState changes the cached value.
        if (activatedState == null) {
            activatedState = context.getSharedPreferences(
                    "ad_config", Context.MODE_PRIVATE).getBoolean(
                    "is_activated", false);
        }
        return activatedState;
    }

    /**
     * Writes preferences and cache together. A null or empty json leaves getConstantConfig
     * rereading preferences, because an empty cache is not trusted.
     */
    public static void updateConstantConfig(Context context, String json) {
        if (context == null) {
            Log.e(TAG, "updateConstantConfig: context is null");
            return;
        }
        context.getSharedPreferences(
                "ad_config", Context.MODE_PRIVATE).edit()
                .putString("new_ad_constant_config", json).apply();
        adConstantConfig = json ;
    }

    /**
     * An empty json is ignored, so the previously stored shake config stays. Nothing is cached;
     * getShakeBeanMap reads the stored value on each call.
     */
    public static void updateAdShakeConfig(Context context, String json) {
        if (context == null) {
            Log.e(TAG, "updateAdPubConfig: context is null");
            return;
        }
        if (TextUtils.isEmpty(json)) {
            Log.e(TAG, "updateAdPubConfig: config is null");
            return;
        }
        context.getSharedPreferences(
                "ad_config", Context.MODE_PRIVATE).edit()
                .putString("ad_shake", json).apply();
    }

    /**
     * Only stores the JSON. The adShowDayBeanList cache keeps its old list until
     * getAdShowDayBeanList is called with isUpdateCache true.
     */
    public static void updateAdShowDayConfig(Context context, String json) {
        if (context == null) {
            Log.e(TAG, "updateAdShowDayConfig: context is null");
            return;
        }

        if (TextUtils.isEmpty(json)) {
            Log.e(TAG, "updateAdShowDayConfig: config is null");
            return;
        }

        context.getSharedPreferences(
                "ad_config", Context.MODE_PRIVATE).edit()
                .putString("ad_show_day", json).apply();
    }

    public static void updateAdTimeConfig(Context context, String json) {
        // Null context or empty json returns silently, keeping the old time config.
        if (context == null || TextUtils.isEmpty(json)) {
            return;
        }

        context.getSharedPreferences(
                "ad_config", Context.MODE_PRIVATE).edit()
                .putString("new_ad_time_config", json).apply();

    }

    /**
     * Unlike the other updaters, an empty or null json is stored as well. getAdToNoAdBean then
     * finds nothing and returns null, which turns the no-ad button logic off.
     */
    public static void updateAdToNoAdConfig(Context context, String json) {
        if (context == null) {
            Log.e(TAG, "updateAdToNoAdConfig: context is null");
            return;
        }
        context.getSharedPreferences(
                "ad_config", Context.MODE_PRIVATE).edit()
                .putString("sever_btn_ab_config", json).apply();
    }

    public static List<AdShowDayBean> getAdShowDayBeanList(Context context, boolean isUpdateCache) {
        // Reads preferences on first use, or when the caller forces a refresh.
        if (adShowDayBeanList == null || isUpdateCache) {
            adShowDayBeanList = getAdShowDayBeanListFromSp(context);
        }

        return adShowDayBeanList;
    }

    public static List<AdShowDayBean> getAdShowDayBeanListFromSp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_config",
                Context.MODE_PRIVATE);
        String config = sharedPreferences.getString("ad_show_day", "");
        List<AdShowDayBean> list = null;
        if (!TextUtils.isEmpty(config)) {
            try {
                Gson gson = new Gson();
                list = gson.fromJson(config, new TypeToken<List<AdShowDayBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Never returns null: a missing, unparseable or JSON "null" config becomes an empty list.
        if (list == null) {
            list = new ArrayList<>();
        }

        return list;
    }

    public static TimeDTO getAdTimeBean(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "ad_config", Context.MODE_PRIVATE);
        String config = sharedPreferences.getString("new_ad_time_config", "");
        // Falls back to a new TimeDTO when nothing is stored or parsing throws.
        TimeDTO timeDTO = new TimeDTO();
        if (!TextUtils.isEmpty(config)) {
            try {
                Gson gson = new Gson();
                timeDTO = gson.fromJson(config, new TypeToken<TimeDTO>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timeDTO;
    }

    public static AdToNoAdBean getAdToNoAdBean(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "ad_config", Context.MODE_PRIVATE);
        String config = sharedPreferences.getString("sever_btn_ab_config", "");

        // Null when nothing is stored or parsing throws; every caller here checks for null.
        AdToNoAdBean adToNoAdBean = null;
        if (!TextUtils.isEmpty(config)) {
            try {
                Gson gson = new Gson();
                adToNoAdBean = gson.fromJson(config, new TypeToken<AdToNoAdBean>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return adToNoAdBean;
    }

    public static Map<Integer, List<ShakeBean>> getShakeBeanMap(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "ad_config", Context.MODE_PRIVATE);
        String config = sharedPreferences.getString("ad_shake", "");
        List<NewShakeBean> list = null;
        if (!TextUtils.isEmpty(config)) {
            try {
                Gson gson = new Gson();
                list = gson.fromJson(config, new TypeToken<List<NewShakeBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // ad plat -> shake configs for that plat
        Map<Integer, List<ShakeBean>> shakeBeanMap = new HashMap<>();
        if (list != null) {
            for (NewShakeBean newShakeBean : list) {
                // Each plat listed in an entry's con list points at that entry's info list. If a
                // plat appears in two entries, the later one wins: entries A{con:[1,2]} and
                // B{con:[2]} give 1→A's info and 2→B's info.
                if (newShakeBean.getCon() != null) {
                    for (Integer adPlat : newShakeBean.getCon()) {
                        shakeBeanMap.put(adPlat, newShakeBean.getInfo());
                    }
                }
            }
        }
        // A new map on each call, empty when the config is missing or unparseable.
        return shakeBeanMap;
    }

    /**
     * 把客户端插入的广告位映射为服务端的广告位
     *
     * @param pop
     * @return
     */
    public static int getServerInsertPosition(int pop) {
        // Client positions 1, 2, 3 and 4 map to 4, 5, 6 and 9. Any other value is returned
        // unchanged, e.g. 7 stays 7.
        if (pop == 1) {
            pop = 4;
        }
        else if (pop == 2) {
            pop = 5;
        }
        else if (pop == 3) {
            pop = 6;
        }
        else if (pop == 4) {
            pop = 9;
        }
        return pop;
    }

    public static int getNoAdBtnPos(int insertPosition) {
        // Insert position 4 is looked up as 8 with splash type 4. So getNoAdBtnPos(4) runs
        // getNoAdBtnPos(4, 8) and, on a match, returns that bean's splash position.
        int serverPosition = insertPosition == 4 ? 8 : insertPosition;
        return getNoAdBtnPos(4, serverPosition);
    }

    /**
     * @return -1表示无
     */
    public static int getNoAdBtnPos(int splashType, int insertSubPos) {
        // Reads the no-ad config on each call. It returns -1 when the master switch is off or no
        // bean both lists insertSubPos and has btnSwitch 1.
        int targetPosition = -1;
        AdToNoAdBean adToNoAdBean = getAdToNoAdBean(DataInfo.getApplicationContext());
        if (adToNoAdBean != null && adToNoAdBean.getSwitch() == 1) {
            List<ToNoAdBtnBean> list = adToNoAdBean.getInfo();
            if (list != null && !list.isEmpty()) {
                for (ToNoAdBtnBean bean : list) {
                    List<Integer> posList = bean.getPos();
                    // 服务端下发的 展示的位置列表
                    if (posList != null && !posList.isEmpty()
                            && posList.contains(insertSubPos)) {
                        // 找到自己期望的位置
                        // 找到是否要开关打开状态
                        int switchCode = bean.getBtnSwitch();
                        // A matching bean whose switch is not 1 does not end the scan, so a later
                        // bean with the same position can still match. A splash type other than 4
                        // or 2 never returns early.
                        if (switchCode == 1) {
                            if (splashType == 4) {
                                return bean.getSplashPos();
                            }
                            else if (splashType == 2) {
                                return bean.getInsertPos();
                            }
                        }
                    }
                }
            }
        }
        return targetPosition;
    }

    public static boolean checkAdReleasedInSet(Context context, int adPlat) {
        // Guarantees the set exists before contains is called.
        ensureReleaseAdSet(context);
        return releasedAdSet.contains(adPlat);
    }

    public static void setAdReleasedInSet(Context context, int adPlat) {
        if (checkAdReleasedInSet(context, adPlat)) {
            return;
        }
        releasedAdSet.add(adPlat);
    }

    public static void ensureReleaseAdSet(Context context) {
        if (releasedAdSet == null) {
            releasedAdSet = new HashSet<>();
        }
    }

    public static void scheduleSplashAdMapWithShakeBean(ParallelAdBean parallelAdBean, int mAdPosition, Map<Integer, List<ShakeBean>> shakeBeanMap, Map<String, Object> infoMap) {
        // Splash position 4 is matched as 8, both against shake pos lists and against no-ad button
        // pos lists.
        if (mAdPosition == 4) {
            mAdPosition = 8;
        }

        if (shakeBeanMap != null && shakeBeanMap.containsKey(parallelAdBean.getAdPlat())) {
            List<ShakeBean> shakeBeans = shakeBeanMap.get(parallelAdBean.getAdPlat());
            if (shakeBeans != null) {
                // only the first config matching the position is used
                for (ShakeBean sb : shakeBeans) {
                    if (sb.getPos() == null || sb.getPos().isEmpty() || !sb.getPos().contains(mAdPosition)) {
                        continue;
                    }
                    // Only the first shake config whose pos list holds the position is considered.
                    // If its id check fails, nothing is written and the break still ends the
                    // search. Shake type 1 writes show_shake; any other type writes shake_range
                    // and only_shake; hot is written in both cases.
                    if (sb.checkShakeId(parallelAdBean.getAdId())) {
                        if (sb.getShakeType()==1){
                            infoMap.put("show_shake", sb.getShowShake());
                        }else {
                            infoMap.put("shake_range", sb.getSk_v2());
                            infoMap.put("only_shake", sb.getOnlyShake());
                        }
                        infoMap.put("hot", sb.getHot());
                    }
                    break;
                }
            }
        }

        // Read from preferences on each call.
        AdToNoAdBean adToNoAdBean = getAdToNoAdBean(DataInfo.getApplicationContext());
        // 主开关是打开的
        List<Integer> pos = null;
        int btnSwitch = -1;
        int targetPos = -1;
        // The no-ad button rule applies only to plat AvdsFactory.JRTT_NEW, and only when the
        // master switch is 1.
        if (parallelAdBean.getAdPlat() == AvdsFactory.JRTT_NEW && adToNoAdBean != null && adToNoAdBean.getSwitch() == 1) {
            List<ToNoAdBtnBean> toNoAdBtnBeanList = adToNoAdBean.getInfo();
            if (toNoAdBtnBeanList == null || toNoAdBtnBeanList.isEmpty()) {
                return;
            }
            for (ToNoAdBtnBean toNoAdBtnBean : toNoAdBtnBeanList) {
                pos = toNoAdBtnBean.getPos();
                // 如果是服务端指定的场景
                if (pos != null && !pos.isEmpty() && pos.contains(mAdPosition)) {
                    // 是否要开关
                    btnSwitch = toNoAdBtnBean.getBtnSwitch();
                    targetPos = toNoAdBtnBean.getSplashPos();
                    // show_jump is set to false by the first bean that lists the position with
                    // btnSwitch 1 and splash position 2. If no bean matches, show_jump is not
                    // written at all.
                    if (btnSwitch == 1 && targetPos == 2) {
                        infoMap.put("show_jump", false);
                        break;
                    }
                }
            }
        }

    }
    /**
     * Insert variant: it returns early when the plat has no shake config, and matches against the
     * server position, e.g. client 2 is matched as 5. It writes only show_shake or shake_range,
     * never only_shake, hot or show_jump.
     */
    public static void scheduleInsertAdMapWithShakeBean(ParallelAdBean parallelAdBean,int adPosition, Map<Integer, List<ShakeBean>> shakeBeanMap, Map<String, Object> infoMap) {
        if (shakeBeanMap == null || !shakeBeanMap.containsKey(parallelAdBean.getAdPlat())) {
            return;
        }

        List<ShakeBean> shakeBeans = shakeBeanMap.get(parallelAdBean.getAdPlat());
        if (shakeBeans != null) {
            // only the first config matching the position is used
            for (ShakeBean sb : shakeBeans) {
                if (sb.getPos() == null || sb.getPos().isEmpty() || !sb.getPos().contains(getServerInsertPosition(adPosition))) {
                    continue;
                }
                if (sb.checkShakeId(parallelAdBean.getAdId())) {
                    if (sb.getShakeType()==1){
                        infoMap.put("show_shake", sb.getShowShake());
                    }else {
                        infoMap.put("shake_range", sb.getSk_v2());
                    }

                }
                // Ends the search after the first position match, whether or not the id check
                // passed.
                break;
            }
        }

    }
}
