/*
 * Three int ids for dimension resources whose names all begin with add_.
 */
package com.tool.sdk_show_custom;

public final class R$dimen {
    public static final int add_back_padding_left = 2131165267;
    public static final int add_list_title_text_size = 2131165268;
    public static final int add_title_height = 2131165269;
}
