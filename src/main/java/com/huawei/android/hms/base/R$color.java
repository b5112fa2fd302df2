/*
 * Integer resource id constants for three gray color names, kept as static finals.
 */
package com.huawei.android.hms.base;

public final class R$color {

    public static final int emui_color_gray_1 = 2131099854;

    public static final int emui_color_gray_10 = 2131099855;

    public static final int emui_color_gray_7 = 2131099856;
}
