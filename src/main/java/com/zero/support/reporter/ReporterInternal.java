/*
 * Helpers for building the report lookup key and for finding the area of the top activity's
 * window.
 */
package com.zero.support.reporter;

import android.app.Activity;
import android.view.View;

import com.zero.support.core.app.ActivityInjector;

public class ReporterInternal {
    private static final String separator = "|";

    public static String getAreaName(AreaAttr attr, String tag) {
        // With no area the tag is used as is; otherwise, for example, area "home" and tag "click"
        // give "home|click".
        if (attr == null) return tag;
        return attr.getAreaName() + separator + tag;
    }

    public static AreaAttr getTopAreaAttr() {
        Activity top = ActivityInjector.getTopActivity();
        if (top == null) return null;
        View decorView = top.getWindow().getDecorView();
        // Lookup starts at the decor view and climbs View parents, so areas registered only on
        // child views are not found.
        return Reporter.getArea(decorView);

    }
}
