/*
 * Resolves resources by name with a style suffix. Each lookup first tries name plus STYLE and
 * falls back to the bare name, so a styled variant overrides the default when it exists. STYLE is
 * a process-wide static set by setStyle, and isOldStyle reports the empty suffix. Name lookups go
 * through ResourceUtil, or getIdentifier for anims, and the id-based getters then turn an id into
 * a color, state list or drawable. When the id is 0 they log and return a default value.
 */
package com.android.app.util.resource;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

/**
 * 换皮肤
 */
public class ResourceStyle {

    public static final String STYLE_NORMAL = "";
    /**
     * Defaults to the blue suffix; set to STYLE_NORMAL, the styled and plain lookups ask for the
     * same name.
     */
    private static String STYLE = "_blue";
    public static final String STYLE_BLUE = "_blue";
    public static final String STYLE_PURPLE = "_purple";
    public static final String TEXT = "_text";
    public static final String HINT = "_hint";

    private static final String TAG = "Style";
    //获取样色可以setColor(res)
    public static int getColor(Context context, int colorRes) {
        // A missing id yields 0, which as an ARGB int is fully transparent black.
        int color = 0;
        if (colorRes != 0) {
            color = context.getResources().getColor(colorRes);
        } else {
            Log.e(TAG, "getColor: no exist " + colorRes);
        }
        return color;
    }

    //有些需要ColorStateList
    public static ColorStateList getColorStateList(Context context, int colorRes) {
        // Stays null when the id is 0, so callers of either overload must handle null.
        ColorStateList tabIconColorList = null;
        if (colorRes != 0) {
            tabIconColorList = context.getResources().getColorStateList(colorRes);

        } else {
            Log.e(TAG, "getColor: no exist " + colorRes);
        }
        return tabIconColorList;
    }

    //获取样色可以setBackgound（res）
    public static Drawable getDrawable(Context context, int res) {
        // A transparent drawable is returned instead of null when the id is 0.
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        if (res != 0) {
            drawable = context.getResources().getDrawable(res, null);
        } else {
            Log.e(TAG, "getDrawable: no exist " + res);
        }
        return drawable;
    }

    //根据name获取颜色的样式资源id
    public static int getIdOfColor(Context context, String name) {
        // With name "btn_bg" and style "_blue", this tries "btn_bg_blue", then "btn_bg", and
        // returns 0 if neither exists.
        int id = ResourceUtil.getIdOfColor(context, name + STYLE);
        if (id == 0) {
            id = ResourceUtil.getIdOfColor(context, name);
        }
        return id;
    }

    //根据name获取drawable的样式资源id
    public static int getIdOfDrawable(Context context, String name) {
        int id = ResourceUtil.getIdOfDrawable(context, name + STYLE);
        if (id == 0) {
            id = ResourceUtil.getIdOfDrawable(context, name);
        }
        return id;
    }

    //根据name获取尺寸的样式资源id
    public static int getidOfDimen(Context context, String name) {
        int id = ResourceUtil.getIdOfDimen(context, name + STYLE);
        if (id == 0) {
            id = ResourceUtil.getIdOfDimen(context, name);
        }
        return id;
    }

    //根据anim的资源名称获取对应的资源id
    public static int getIdOfAnim(Context context, String name) {
        // Anim ids are looked up directly in the app's own package, with the same
        // styled-then-plain order.
        int id = context.getResources().getIdentifier(name + STYLE, "anim", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "anim", context.getPackageName());
        }
        return id;
    }

    //根据name获取对应的Color，我们都是使用名称的方式，先获取样式资源，没有那原生的色彩
    public static int getColor(Context context, String name) {
        int color;
        int id = ResourceUtil.getIdOfColor(context, name + STYLE);
        // When both names are missing, the id passed down is 0, so getColor(Context, int) logs and
        // returns 0.
        color = getColor(context, (id == 0 ? ResourceUtil.getIdOfColor(context, name) : id));
        return color;

    }

    public static ColorStateList getColorStateList(Context context, String name) {
        ColorStateList tabIconColorList = null;
        int id = ResourceUtil.getIdOfColor(context, name + STYLE);
        // Falls back to the plain name like getColor; a result of 0 ends in a null ColorStateList.
        tabIconColorList = getColorStateList(context, (id == 0 ? ResourceUtil.getIdOfColor(context, name) : id));
        return tabIconColorList;
    }

    public static Drawable getDrawable(Context context, String name) {
        Drawable drawable;
        int id = ResourceUtil.getIdOfDrawable(context, name + STYLE);
        // Falls back to the plain name; if both are missing the transparent default comes back.
        drawable = getDrawable(context, id == 0 ? ResourceUtil.getIdOfDrawable(context, name) : id);
        return drawable;
    }

    public static View getLayout(Context context,String name){
        View view;
        view=ResourceUtil.getLayout(context,name+STYLE);
        // A null result from the styled name is taken to mean no styled layout, so the plain
        // layout is inflated instead.
        view=view == null?ResourceUtil.getLayout(context,name):view;
        return view;
    }

    public static void setStyle(String style) {
        // Affects only lookups made after the call; anything resolved earlier keeps the old style.
        ResourceStyle.STYLE = style;
    }

    public static String getStyle() {
        return STYLE;
    }

    public static boolean isOldStyle() {
        // True only for the exact empty suffix, not for any other value.
        return STYLE_NORMAL.equals(getStyle());
    }


}
