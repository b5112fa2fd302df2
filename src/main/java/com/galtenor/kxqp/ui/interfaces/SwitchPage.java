/*
 * Declares the string page keys passed to switchPage and a shared static map, PAGER_INDEX, from
 * page key to integer index.
 */
package com.galtenor.kxqp.ui.interfaces;

import java.util.HashMap;

public interface SwitchPage {

    public static final String PAGE_ACCELERATE = "accelerate";
    public static final String PAGE_RANKING = "ranking";
    public static final String PAGE_GAME_LIBRAY = "gameLibray";
    public static final String PAGE_ME = "me";

    public static final HashMap<String, Integer> PAGER_INDEX = new HashMap<>();

    public void switchPage(String targetPage);

}
