/*
 * Integer resource id constant for one style, kept as a static final.
 */
package com.huawei.android.hms.base;

public final class R$style {

    public static final int Base_Translucent = 2131820781;
}
