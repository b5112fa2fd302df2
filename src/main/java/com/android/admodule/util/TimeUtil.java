/*
 * Formats a timestamp as a local year-month-day string, used as the day part of daily counter
 * keys.
 */
package com.android.admodule.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {


    public static String getTimeToDay(Long currentTime) {
        //判断是否需要转换时间
        if (13 - currentTime.toString().length() >= 3) {
            currentTime = currentTime * 1000;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date(currentTime);
        return sdf.format(date);
    }

}
