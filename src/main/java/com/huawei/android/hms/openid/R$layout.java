/*
 * Integer resource id constant for one layout, kept as a static final.
 */
package com.huawei.android.hms.openid;

public final class R$layout {

    public static final int activity_endisable_service = 2131492924;
}
