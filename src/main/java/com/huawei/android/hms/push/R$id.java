/*
 * Integer resource id constant for one view id, kept as a static final.
 */
package com.huawei.android.hms.push;

public final class R$id {

    public static final int enable_service_text = 2131296902;
}
