/*
 * Process-wide singleton that holds a splash-present flag and a user callback, and turns splash ad
 * events into statistics records. handleSplashStatistic reads adPlat and adId from infoMap and
 * builds a JSON string with ad type, platform, id and action code, adding win_price for show
 * events. It then sends the string under primary key 34000, with a description naming the action;
 * buildImmediate chooses between immediate and regular sending. The flag and the callback are
 * plain fields and play no part in the statistics.
 */
package com.galtenor.kxqp.splash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.admodule.util.JsonFormateUtil;
import com.galtenor.staticslio.use.StatisticsBuilder;
import com.galtenor.kxqp.util.LogUtil;

import java.util.Map;

/**
 * 管理开屏状态与开屏广告统计上报
 */
public class SplashManager {
    private static final String TAG = "SplashManager";

    private static SplashManager sSplashManager;

    private SplashManager() {

    }

    /**
     * Double-checked creation: the null check is repeated under the class lock, so only one
     * instance is built.
     */
    public static SplashManager getInstance() {
        if (null == sSplashManager) {
            synchronized (SplashManager.class) {
                if (null == sSplashManager) {
                    sSplashManager = new SplashManager();
                }
            }
        }
        return sSplashManager;
    }

    public boolean isSplashStatus() {
        return splashStatus;
    }

    public void setSplashStatus(boolean splashStatus) {
        this.splashStatus = splashStatus;
    }

    private boolean splashStatus = false;//单纯来控制开屏是否存在的状态，不与其它状态相关

    public CallBackForUser getCallBackForUser() {
        return mCallBackForUser;
    }

    public void setCallBackForUser(CallBackForUser callBackForUser) {
        this.mCallBackForUser = callBackForUser;
    }

    /**
     * Stored for other callers to fetch; this class never calls handleNex itself.
     */
    private CallBackForUser mCallBackForUser;

    public interface CallBackForUser {
        void handleNex();
    }

    /**
     * 处理开屏广告事件上报：请求、请求成功、请求失败、请求超时、展示、点击、曝光
     *
     * @param action
     * @param infoMap
     */
    public void handleSplashStatistic(Context context, int action, Map<String, Object> infoMap, int adType, boolean buildImmediate) {
        LogUtil.d(TAG, "handleSplashStatistic: " + action + ", " + infoMap + ", " + adType);
        if (infoMap == null) {
            Log.e(TAG, "handleSplashStatistic: map is null");
            return;
        }

        // Precondition: infoMap must hold adPlat whose string form is an integer, or parseInt
        // throws NumberFormatException. A missing adId becomes the text "null".
        int adPlat = Integer.parseInt(String.valueOf(infoMap.get("adPlat")));
        String adId = String.valueOf(infoMap.get("adId"));

        JsonFormateUtil builder = JsonFormateUtil.getInstance().builder();
        builder = builder.addElements("adType", Integer.valueOf(adType));
        builder = builder.addElements("adPlat", Integer.valueOf(adPlat));
        builder = builder.addElements("adId", adId);
        builder = builder.addElements("action", Integer.valueOf(action));

        String errorMsg = null;
        String actionStr = null;
        // Codes 1000 to 1006 map to labels. Any other code leaves actionStr null, so the
        // description becomes "开屏广告-null", but the record is still sent.
        switch (action) {
            case 1000:
                //请求广告
                actionStr = "请求";
                break;
            case 1001:
                //请求成功
                actionStr = "请求成功";
                break;
            case 1002:
                //请求失败
                actionStr = "请求失败";
                // Read only for failures; it shows up only in the debug log, not in the JSON that
                // is sent.
                errorMsg = String.valueOf(infoMap.get("errorMsg"));
                break;
            case 1003:
                //请求超时
                actionStr = "请求超时";
                break;
            case 1004:
                //广告展示
                actionStr = "展示";
                if (infoMap.containsKey("win_price")) {
                    // win_price must be an Integer, or the cast throws ClassCastException. It goes
                    // into the same builder, so the later build includes it.
                    builder.addElements("win_price", (Integer) infoMap.get("win_price"));
                    Log.d(TAG, "handleSplashStatistic: 展示" + builder.build());
                }
                break;
            case 1005:
                //广告点击
                actionStr = "点击";
                break;
            case 1006:
                // 广告曝光
                actionStr = "曝光";
                break;
        }
        // Built after the switch, so every element added above, including win_price, is in the
        // JSON sent.
        String eventInfo = builder.build();

        LogUtil.d(TAG, "handleSplashStatistic: " + eventInfo + ", " + actionStr);
        StatisticsBuilder statisticsBuilder = StatisticsBuilder.getInstance().builder()
                .setDescription("开屏广告-" + actionStr)
                .setPriKey1(34000)
                .setStringKey1(eventInfo);
        String posName = "";
        // The position name is used only for the debug log: 1, 2 and 3 map to names, and any other
        // ad type logs an empty name.
        switch (adType) {
            case SplashPosition.MAIN:
                posName = "主界面";
                break;
            case SplashPosition.APP:
                posName = "应用开屏";
                break;
            case SplashPosition.SHORTCUT:
                posName = "快捷方式";
                break;
        }
        String logErrorMsg = TextUtils.isEmpty(errorMsg) ? "" : ", \t\terrorMsg:" + errorMsg;
        LogUtil.d(TAG, "handleSplashStatistic: "
                + "\t" + adPlat + ", \t" + adId + ", \t\t" + action + ":" + actionStr + logErrorMsg + ", \t\t" + adType + ":" + posName
                        + ", \t\t" + (buildImmediate ? "实时" : "非实时"));

        if (statisticsBuilder != null) {
            if (buildImmediate) {
                // The context must not be null, since its application context is used for sending.
                statisticsBuilder.buildImmediate(context.getApplicationContext());
            } else {
                statisticsBuilder.build(context.getApplicationContext());
            }
        }
    }

}
