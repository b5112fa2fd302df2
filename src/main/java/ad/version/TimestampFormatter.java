/*
 * Formats a timestamp as a year-month-day string in the default time zone, treating values of 10
 * or fewer digits as seconds. For example, a 10-digit value is multiplied by 1000, while a
 * 13-digit value is used as is.
 */
package ad.version;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampFormatter {

    /**
     * 时间戳格式化为 yyyy年MM月dd日，秒级时间戳先换算为毫秒
     */
    public static String formatTimestamp(Long startTimeMillis) {
        int length = startTimeMillis.toString().length();
        Long serviceTime;
        if (13 - length >= 3) {
            serviceTime = startTimeMillis * 1000;
        } else {
            serviceTime = startTimeMillis;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date(serviceTime);
        return formatter.format(date);
    }
}
