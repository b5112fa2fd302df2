/*
 * Null-tolerant TypedArray readers that fall back to the given default (or to null for drawables),
 * a dp-to-pixel converter, and a formatter that shows a timestamp as clock time, days ago or a
 * date, depending on its age.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ResourceUtil2 {

    public static int getIntOrDefault(TypedArray ta, int index, int defValue) {
        int result = defValue;
        if (ta == null) {
            return result;
        }
        return ta.getInt(index, defValue);
    }

    public static float getDimensionOrDefault(TypedArray ta, int index, float defValue) {
        float result = defValue;
        if (ta == null) {
            return result;
        }
        return ta.getDimension(index, defValue);
    }

    public static Drawable getDrawableOrNull(TypedArray ta, int index) {
        Drawable result = null;
        if (ta == null) {
            return result;
        }
        return ta.getDrawable(index);
    }

    public static int getColorOrDefault(TypedArray ta, int index, int defColor) {
        int result = defColor;
        if (ta == null) {
            return result;
        }
        return ta.getColor(index, defColor);
    }

    public static int dpToPx(Context pContext, float pDp) {
        final float scale = pContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value for positive input, e.g. 10
        // dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (pDp * scale + 0.5f);
    }

    /**
     * 格式化时间戳
     * @param pTime 13位时间戳
     * @return 带日期格式的时间
     */
    public static String formatTimestamp(long pTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pTime);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        long millForMidnight = cal.getTimeInMillis();
        long millForNow = Calendar.getInstance().getTimeInMillis();

        // dayDiff counts whole days from midnight of the timestamp's day to now, e.g. 23:00
        // yesterday with now at 09:00 gives 33 h, so 1. Same-day and future times fall to HH:mm, 1
        // to 7 days give N天前, and anything older gives yyyy-MM-dd.
        int dayDiff = (int) ((millForNow - millForMidnight) / (24 * 60 * 60 * 1000));
        if (dayDiff <= 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return sdf.format(new Date(pTime));
        } else if (dayDiff <= 7) {
            return String.format("%s天前", dayDiff);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return sdf.format(new Date(pTime));
        }
    }
}
