/*
 * Int id constants, twenty-five in all, grouped by name prefix: five fl_, five iv_, seven tv_, two
 * rl_, one each of cb_, ll_, lv_ and sl_, and two unprefixed.
 */
package com.tool.sdk_show_custom;

public final class R$id {
    public static final int cb_box = 2131296737;
    public static final int fl_cb = 2131296942;
    public static final int fl_content = 2131296945;
    public static final int fl_icon = 2131296947;
    public static final int fl_layer = 2131296948;
    public static final int fl_switch = 2131296954;
    public static final int iv_arrow = 2131297096;
    public static final int iv_back = 2131297099;
    public static final int iv_edit = 2131297110;
    public static final int iv_icon = 2131297121;
    public static final int iv_red_point = 2131297146;
    /**
     * ll_no_info and tv_no_info are separate ids; both carry no_info under different prefixes.
     */
    public static final int ll_no_info = 2131297962;
    public static final int lv_info = 2131298012;
    public static final int rl_bottom_bar = 2131298217;
    public static final int rl_item = 2131298225;
    public static final int sl_view = 2131298299;
    /**
     * title and tv_title hold different values, so code looking up one will not find the other.
     */
    public static final int title = 2131298408;
    public static final int top = 2131298421;
    public static final int tv_cancel = 2131298486;
    public static final int tv_content = 2131298500;
    public static final int tv_date = 2131298509;
    public static final int tv_delete = 2131298513;
    public static final int tv_has_read = 2131298542;
    public static final int tv_no_info = 2131298591;
    public static final int tv_title = 2131298667;
}
