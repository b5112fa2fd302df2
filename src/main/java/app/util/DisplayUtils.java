/*
 * Converts dp to pixels using the system display metrics, and reads typed attribute values with a
 * fallback when no TypedArray is supplied.
 */
package app.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class DisplayUtils {


    /**
     * dp转px
     */
    public static float dpToPx(float dpValue) {
        // Uses Resources.getSystem() rather than a Context, so the density is the device's default
        // display density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * dp转px返回int值
     */
    public static int dpToPxInt(float dpValue) {
        // The cast truncates rather than rounds. For example, 10 dp at density 2.75 gives 27.5 px,
        // which becomes 27.
        return (int) dpToPx(dpValue);
    }

    /**
     * A null TypedArray yields defaultValue. Otherwise the array's own default handling applies
     * when the attribute is missing at index.
     */
    public static boolean getBooleanOrDefault(TypedArray typedArray, int index, boolean defaultValue){
        boolean result;
        if(typedArray == null){
            result = defaultValue;
        }else {
            result = typedArray.getBoolean(index, defaultValue);
        }
        return result;
    }

    public static int getIntOrDefault(TypedArray typedArray, int index, int defaultValue){
        int result;
        if(typedArray == null){
            result = defaultValue;
        }else {
            result = typedArray.getInt(index, defaultValue);
        }
        return result;
    }

    /**
     * getDimensionPixelOffset truncates the dimension to an int pixel count. defaultValue is
     * returned as-is and is not converted from dp.
     */
    public static int getDimensionPixelOffsetOrDefault(TypedArray typedArray, int index, int defaultValue){
        int result;
        if(typedArray == null){
            result = defaultValue;
        }else {
            result = typedArray.getDimensionPixelOffset(index, defaultValue);
        }
        return result;
    }
}
