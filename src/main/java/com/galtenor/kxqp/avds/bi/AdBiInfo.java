/*
 * Carries one ad BI event: a category, an action code, a map of event fields and a splash
 * position, passed to AdBiCallback.onAdAction.
 */
package com.galtenor.kxqp.avds.bi;

import java.util.Map;

public class AdBiInfo {

    /**
     * Values for category; the constructor accepts any int and does not check it against these.
     */
    public static final int CATEGORY_SPLASH = 1;
    public static final int CATEGORY_PARALLEL = 2;
    public int category;
    public int action;
    public int splashPosition;
    /**
     * Stored by reference, so later changes the caller makes to the map show up here.
     */
    public Map<String, Object> map;

    public AdBiInfo(int category, int action, Map<String, Object> map, int splashPosition) {
        this.category = category;
        this.action = action;
        this.map = map;
        this.splashPosition = splashPosition;
    }

    @Override
    public String toString() {
        return "AdBiInfo{" +
                "category=" + category +
                ", action=" + action +
                ", map=" + map +
                ", splashPosition=" + splashPosition +
                '}';
    }
}
