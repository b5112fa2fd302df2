/*
 * Holds process-wide settings for how a "no ad" control is shown, plus resource lookups and dp/px
 * conversion. The integer constants are plain codes in separate groups: button position, insert
 * and splash position, banner type and style. Each group starts its "none" value at 1, so a number
 * only has meaning alongside the setting it belongs to. The two static settings are written
 * through setters and read back through getters by any caller. They start at 0, which matches no
 * constant here.
 */
package com.galtenor.kxqp.avds;

import android.content.Context;

public class ObtainData {
    public static final int NO_AD_BTN_OPEN = 1;
    /**
     * Static, so one value is shared across the whole process; 0 until setNoAdBtnInsertPosType is
     * called.
     */
    private static int noAdBtnInsertPosType;

    public static final int INSERT_POS_NONE = 1;
    public static final int SPLASH_POS_NONE = 1;

    public static final int INSERT_BANNER_NONE = 1;
    public static final int SPLASH_BANNER_NONE = 1;

    public static final int NO_AD_STYLE_BTN = 1;
    public static final int NO_AD_STYLE_BANNER = 2;
    /**
     * Static and shared like the position type; compare it with NO_AD_STYLE_BTN (1) or
     * NO_AD_STYLE_BANNER (2).
     */
    private static int noAdStyle;

    public static final int BTN_ACTION_ANIMATION = 2;

    /**
     * 插屏广告投放位置
     */
    public static final int INSERT_POS_BOTTOM_CENTER = 2;
    public static final int INSERT_POS_BOTTOM_RIGHT = 3;
    public static final int INSERT_POS_TOP_CENTER = 4;
    public static final int INSERT_POS_TOP_RIGHT = 5;

    /**
     * 插屏 banner 类型
     */
    public static final int INSERT_BANNER_TOP_LONG = 2;
    public static final int INSERT_BANNER_TOP_SHORT = 3;
    public static final int INSERT_BANNER_BOTTOM_LONG = 4;
    public static final int INSERT_BANNER_BOTTOM_SHORT = 5;
    public static final int INSERT_BANNER_BOTTOM_2 = 6;

    public static final int SPLASH_BANNER_BOTTOM = 2;
    public static final int SPLASH_BANNER_BOTTOM_2 = 3;

    /**
     * 开屏广告位置
     */
    public static final int SPLASH_POS_TOP = 2;
    public static final int SPLASH_POS_BOTTOM = 3;

    public static void setNoAdBtnInsertPosType(int noAdBtnInsertPosType) {
        ObtainData.noAdBtnInsertPosType = noAdBtnInsertPosType;
    }

    public static int getNoAdBtnInsertPosType() {
        return noAdBtnInsertPosType;
    }

    public static void setNoAdStyle(int noAdStyle) {
        ObtainData.noAdStyle = noAdStyle;
    }

    public static int getNoAdStyle() {
        return noAdStyle;
    }

    /**
     * Finds resources by name in the app's own package. The idOf* methods differ only in the
     * resource type passed, and Android returns 0 when no resource of that name and type exists.
     */
    public static int idOfId(String name, Context context) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int idOfLayout(String name, Context context) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int idOfDrawable(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int idOfString(String name, Context context) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int idOfDimen(String name, Context context) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
     * example, at density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px, rounded the same way. At density 2.75, 28 px gives 10.18 + 0.5 = 10.68,
     * which truncates to 10 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
