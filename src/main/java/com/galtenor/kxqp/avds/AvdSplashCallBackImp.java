/*
 * Receives splash-ad events and defines the shared vocabulary for them: string keys for the event
 * map, integer action codes, splash and interstitial layout codes, and dismiss types. The handlers
 * here do nothing except, for some events, set the inherited callBackHasUsed flag to true.
 * onAdHandle does this for action codes 1001 to 1006. onError, onAdApply, both onAdLoaded
 * overloads and both onAdclick overloads do it unconditionally. The dismiss methods and
 * onAdLoadResult never touch the flag, so within this class it turns true only after a request
 * outcome, show, click, exposure, load, apply or error has arrived.
 */
package com.galtenor.kxqp.avds;

import android.view.ViewGroup;

import java.util.Map;

/**
 * 开屏广告的回调
 */
public class AvdSplashCallBackImp extends AvdSplashCallBack {

    private static final String TAG = "AdSplashCallBack";

    //回调 map 中使用的 key
    public static final String KEY_ACTION_TYPE = "action";
    public static final String KEY_ACTION_STATUS = "status";
    public static final String KEY_AD_ID = "adId";
    public static final String KEY_AD_TYPE = "adType";
    public static final String KEY_BANNER_LAYOUT_TYPE = "layoutType";
    public static final String KEY_ONLY_SHAKE = "only_shake";
    public static final String KEY_MATERIAL_TYPE = "material_type";
    public static final String KEY_AD_REWARD = "adReward";
    public static final String KEY_AD_PLAT = "adPlat";//AvdsFactory.ZM 等
    public static final String KEY_AD_ERROR_MSG = "errorMsg";
    public static final String KEY_AD_ERROR_CODE = "errorCode";
    public static final String KEY_AD_CONFIG_JSON = "ad_config_json";
    public static final String KEY_CLOSE_VALID_AFTER = "close_valid_after";
    public static final String KEY_SHOW_JUMP_BTN_B = "show_jump";

    public static final String KEY_OAID = "oaid";
    public static final String KEY_AD_HOT = "hot";
    public static final String KEY_AD_TARGET_URL = "target_url";//跳转地址
    public static final String KEY_AD_MEDIA_URL = "media_url";//媒体地址
    public static final String KEY_AD_MEDIA_URL_MD5 = "media_url_md5";//媒体地址的md5
    public static final String KEY_AD_TITLE = "ad_title";
    public static final String KEY_AD_DESCRIPTION = "ad_description";
    public static final String KEY_TEMPLET_ID = "tempLetId";//模版id
    public static final String KEY_LAYOUT_TYPE = "layout";//开屏使用的样式

    public static final String KEY_SHAKE_RANGE = "shake_range";//摇晃区间

    public static final String KEY_AD_VIEW = "adView";

    //ks
    public static final String KEY_KS_LLSID = "llsid";

    //价格
    public static final String KEY_PRICE = "price";
    public static final String KEY_PRICE_P = "price_param";
    public static final String KEY_WIN_PRICE = "win_price";


    //jrtt 深链相关的key值
    public static final String KEY_LOAD_DEEPLINK_CLICK_I = "load_deeplink_click";
    public static final String KEY_HAS_DEEPLINK_CLICK_I = "has_deeplink_click";
    public static final String KEY_DEEPLINK_PRE_S = "deeplink_pre";

    //动作
    public static final int ACTION_REQUEST_AD = 1000;
    /**
     * Action codes run consecutively from 1000 to 1011 and are the values onAdHandle switches on.
     * Only the request outcomes 1001 to 1003 and show, click and exposure, 1004 to 1006, mark the
     * callback used.
     */
    public static final int ACTION_REQUEST_AD_SUCCESS = 1001;
    public static final int ACTION_REQUEST_AD_FAILD = 1002;
    public static final int ACTION_REQUEST_AD_OUT_TIME = 1003;
    public static final int ACTION_AD_SHOW = 1004;
    public static final int ACTION_AD_CLICK = 1005;
    public static final int ACTION_AD_EXPOSURE = 1006;
    public static final int ACTION_AD_FACTORY_STATUS = 1007;
    public static final int ACTION_FEED_AD_EXPOSURE = 1008;
    public static final int ACTION_AD_UI_EXPOSURE = 1009;
    public static final int ACTION_AD_COMPLETE = 1010;
    public static final int ACTION_AD_REWARD = 1011;


    //开屏广告样式-key = KEY_LAYOUT_TYPE
    public static final int LAYOUT_SPLASH_1 = 1;
    public static final int LAYOUT_SPLASH_2 = 2;
    public static final int LAYOUT_SPLASH_3 = 3;
    public static final int LAYOUT_SPLASH_4 = 4;
    //动态参数回传解析
    public static final String KEY_SHOW_SHAKE = "show_shake";//是否显示摇一摇

    //插屏广告样式-key = KEY_LAYOUT_TYPE
    public static final int LAYOUT_INSERT_1 = 11;
    /**
     * Interstitial layouts share KEY_LAYOUT_TYPE with the splash layouts above, and the two
     * ranges, 1 to 4 and 11 to 16, do not overlap, so a layout value alone tells which set it
     * comes from.
     */
    public static final int LAYOUT_INSERT_2 = 12;
    public static final int LAYOUT_INSERT_3 = 13;
    public static final int LAYOUT_INSERT_4 = 14;
    public static final int LAYOUT_INSERT_5 = 15;
    public static final int LAYOUT_INSERT_6 = 16;

    //开屏关闭广告的类型
    public static final int DISMISS_TYPE_DEFAULT = 0;
    /**
     * These values match the type argument documented on onAdDismissed(int): 1 for a click, 2 for
     * an automatic jump, 0 for any other close.
     */
    public static final int DISMISS_TYPE_CLICK = 1;
    public static final int DISMISS_TYPE_AUTO_JUMP = 2;

    /**
     * Marks the callback used for codes 1001 through 1006 and ignores the rest, including 1000 and
     * 1007 to 1011. An unknown code matches no case, and with no default branch it does nothing.
     * The map is never read here.
     */
    public void onAdHandle(int action, Map<String, Object> map) {
        switch (action) {
            case ACTION_REQUEST_AD:
                break;
            case ACTION_REQUEST_AD_SUCCESS:
                // Success, failure and timeout are treated alike, each setting the same flag, so
                // the flag alone does not tell which outcome arrived.
                callBackHasUsed = true;
                break;
            case ACTION_REQUEST_AD_FAILD:
                callBackHasUsed = true;
                break;
            case ACTION_REQUEST_AD_OUT_TIME:
                callBackHasUsed = true;
                break;
            case ACTION_AD_SHOW:
                callBackHasUsed = true;
                break;
            case ACTION_AD_CLICK:
                callBackHasUsed = true;
                break;
            case ACTION_AD_EXPOSURE:
                callBackHasUsed = true;
                break;
            case ACTION_AD_FACTORY_STATUS:
                break;
            case ACTION_FEED_AD_EXPOSURE:
                break;
            case ACTION_AD_UI_EXPOSURE:
                break;
            case ACTION_AD_COMPLETE:
                break;
            case ACTION_AD_REWARD:
                break;
        }
    }

    /**
     * Any error marks the callback used, whatever the message or code.
     */
    @Override
    public void onError(String msg, int code) {
        callBackHasUsed = true;
    }

    /**
     * 广告关闭
     */
    @Override
    public void onAdDismissed() {
    }

    /**
     * Does nothing here; the click flag, the dismiss type and the ssp string are all ignored.
     */
    public void onAdDismissed(boolean isClick, int type, String ssp) {
    }

    /**
     * 广告关闭
     *
     * @param type 1:点击关闭
     *             2:自动跳转关闭
     *             0:其他关闭
     */
    @Override
    public void onAdDismissed(int type) {
    }

    /**
     * 返回显示的view对象和统计数据
     */
    @Override
    public void onAdLoaded(ViewGroup view, Avds_TongjiData tongjiData) {
        // The view and the statistics object are not kept; only the flag changes. The overload
        // taking the raw result map, onAdApply and both click handlers below behave the same way.
        callBackHasUsed = true;
    }

    /**
     * 返回统计数据和原始返回值
     */
    public void onAdLoadResult(Avds_TongjiData tongjiData, Map<String, Object> result) {
    }


    /**
     * 广告申请
     *
     */
    public void onAdApply(Avds_TongjiData tongjiData, Map<String, Object> result) {
        callBackHasUsed = true;
    }

    /**
     * 返回显示的view对象、统计数据和原始返回值
     */
    public void onAdLoaded(ViewGroup view, Avds_TongjiData tongjiData, Map<String, Object> result) {
        callBackHasUsed = true;
    }


    @Override
    public void onAdclick(Avds_TongjiData tongjiData) {
        callBackHasUsed = true;
    }

    /**
     * 返回统计数据和原始返回值
     */
    public void onAdclick(Avds_TongjiData tongjiData, Map<String, Object> result) {
        callBackHasUsed = true;
    }
}
