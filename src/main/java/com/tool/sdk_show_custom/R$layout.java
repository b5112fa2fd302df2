/*
 * Two int layout ids: activity_information_center and item_infos.
 */
package com.tool.sdk_show_custom;

public final class R$layout {
    public static final int activity_information_center = 2131492932;
    public static final int item_infos = 2131493210;
}
