package com.android.admodule.constant;

/**
 * @Description: intent key constants
 */
public class ConstantIntentKey {

    /**
     * Key indicating whether to show a splash image
     */
    public static final String KEY_NEED_SPLASH_IMG = "needSplashImg";

    /**
     * Key for the splash image resource ID
     */
    public static final String KEY_NEED_SPLASH_IMG_ID = "splashImgId";

    /**
     * The key of ad platform id
     */
    public static final String KEY_NEED_SPLASH_AD_PLAT_ID = "splash_ad_plat_id";

    /**
     * index of ad platform id
     */
    public static final String KEY_NEED_SPLASH_AD_PLAT_ID_INDEX = "splash_ad_plat_id_index";

}
