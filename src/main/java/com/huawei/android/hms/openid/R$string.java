/*
 * Integer resource id constants for eight string names; as compile-time static finals, their
 * values are inlined into code that references them rather than read at run time.
 */
package com.huawei.android.hms.openid;

public final class R$string {

    public static final int hms_apk_not_installed_hints = 2131755795;

    public static final int hms_bindfaildlg_message = 2131755796;

    public static final int hms_bindfaildlg_title = 2131755797;

    public static final int hms_confirm = 2131755798;

    public static final int hms_is_spoof = 2131755799;

    public static final int hms_spoof_hints = 2131755801;

    public static final int push_cat_body = 2131756161;

    public static final int push_cat_head = 2131756162;
}
