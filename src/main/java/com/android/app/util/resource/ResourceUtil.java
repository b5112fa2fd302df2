package com.android.app.util.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/** Looks up the app's resources by name (0 where a name is unknown) and converts dp to pixels. */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getIdofLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getIdOfDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getIdOfColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getIdOfStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getIdOfAnim(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getIdOfDimen(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }

    public static int getcolor(Context context, String name) {
        return context.getResources().getColor(getIdOfColor(context, name), context.getTheme());
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getIdOfDrawable(context, name), context.getTheme());
    }

    public static Animation getAnim(Context context, String name) {
        return AnimationUtils.loadAnimation(context, getIdOfAnim(context, name));
    }

    /** Inflates the named layout without a parent. */
    public static View getLayout(Context context, String name) {
        return LayoutInflater.from(context).inflate(getIdofLayout(context, name), null);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
