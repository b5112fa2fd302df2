/*
 * Integer resource id constants for two layouts, kept as static finals.
 */
package com.huawei.android.hms.push;

public final class R$layout {

    public static final int activity_endisable_service = 2131492924;

    public static final int hwpush_trans_activity = 2131493195;
}
