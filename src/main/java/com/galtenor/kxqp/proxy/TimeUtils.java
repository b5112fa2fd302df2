/*
 * Static helpers that turn epoch-millisecond times into Chinese display strings, compute day, week
 * and month boundaries with Calendar, time how long an app's connection has lasted, and probe
 * latency by running the system ping command. ping collects the reply lines and passes them to
 * getTimeDelay, which pulls out each reply time through getSubUtil and sums them; pingInfo parses
 * loss and round-trip figures itself. getVpnConntectTime and getTotalConnectTime both read start
 * times from AccelerationManager.connectStartTimes, and getTotalConnectTime can overwrite an
 * entry. Boundary methods differ in units: some return milliseconds as long, others seconds as
 * int.
 */
package com.galtenor.kxqp.proxy;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.LogUtil;
import proxy.AccelerationManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils {
    private static final String TAG = "TimeUtils";
    /**
     * 获取VPN连接后连接的时间差
     * @param pkg 目标应用
     * @return 时间差 例：01：06：08
     */
    public static String getVpnConntectTime(String pkg){
        long timeDiff = 0;
        String startTime = "";//连接起始时间
        if(AccelerationManager.connectStartTimes.containsKey(pkg)){
             // Whole seconds since the stored start; the division truncates, so anything under
             // 1000 ms becomes 0 and takes the 00:00:00 branch.
             timeDiff = (System.currentTimeMillis() - AccelerationManager.connectStartTimes.get(pkg))/1000;
            if(timeDiff > 0){
                DecimalFormat df = new DecimalFormat("00"); //时间格式化
                // Traced for 3968 s: second = 8, minute = 66, hour = 1, then minute = 6, giving
                // 01:06:08. Hours are not reduced modulo 24, so 90000 s prints 25:00:00.
                long second = timeDiff % 60; //时间差-秒
                long minute = timeDiff / 60; //时间差-秒换算成分钟
                long hour = minute / 60; //时间差-分换算成时钟
                minute = minute % 60; //刨除时钟后剩下的分钟
                startTime = String.format("%02d", hour) +":"+String.format("%02d", minute)+":"+String.format("%02d", second);
            }else{
                startTime = "00:00:00";
            }
        }
        // An empty string, not 00:00:00, means pkg has no recorded start time.
        return startTime;
    }

    /**
     * 获取连接应用以来到目前为止的时间
     * @param pkg 目标应用包名
     * @return 时间间隔（毫秒）
     */
    public static long getTotalConnectTime(String pkg){
        long timeDiff = 0;
        if(AccelerationManager.connectStartTimes.containsKey(pkg)){
            timeDiff = System.currentTimeMillis() - AccelerationManager.connectStartTimes.get(pkg);
            // Returns milliseconds, and a start time at or after now is replaced with the current
            // time, so later calls count from this moment; getVpnConntectTime only shows 00:00:00
            // in that case and writes nothing.
            if(timeDiff<= 0){
                timeDiff = 0;
                AccelerationManager.connectStartTimes.put(pkg,System.currentTimeMillis());
            }
        }
        Log.d(TAG,"getTotalConnectTime: time::" + timeDiff);
        return timeDiff;
    }

    /**
     * Labels time by its calendar-day gap from today in the default time zone: 0 gives HH:mm, 1
     * gives 昨天, 2 or 3 give N天前, more than 3 within the same year gives MM月dd日, another year gives
     * yyyy年MM月dd日. Calendar days, not 24-hour spans, are counted, so 23:50 yesterday is 1 after
     * only ten minutes.
     */
    public static String getTimeDiff(long time) {
        Calendar nowC = Calendar.getInstance();
        nowC.setTime(new Date(System.currentTimeMillis()));
        Calendar otherC = Calendar.getInstance();
        otherC.setTime(new Date(time));
        int diff;//相距天数
        if (nowC.get(Calendar.YEAR) == otherC.get(Calendar.YEAR)) { //同一年
            // Day-of-year numbers are only compared within one year, so the last day of one year
            // against the first of the next goes to the year branch, not a gap of 1.
            diff = nowC.get(Calendar.DAY_OF_YEAR) - otherC.get(Calendar.DAY_OF_YEAR);//相距天数
            if (diff > 3) {
                //超过3天转化成日期
                diff = -1;
            }
        } else {
            diff = -2;
            //不同年，显示年份
        }
        String diffS ="";
        // A time later in the current year gives a negative gap: -1 and -2 land in the date cases,
        // lower values reach default and return an empty string.
        switch (diff) {
            case -2://不同年
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                diffS = sdf.format(new Date(time));
                break;
            case -1://超过3天
                SimpleDateFormat sd = new SimpleDateFormat("MM月dd日");
                diffS = sd.format(new Date(time));
                break;
            case 0://今天
                SimpleDateFormat sss = new SimpleDateFormat("HH:mm");
                diffS = sss.format(new Date(time));
                break;
            case 1://昨天
                diffS = "昨天";
                break;
            case 2:
            case 3://2-3天前
                diffS = (diff + "天前");
                break;
            default:
                break;
        }
        return diffS;
    }

    /**
     * Same day-gap rules and edge cases as getTimeDiff, except a time from another year is shown
     * as MM月dd日 without the year.
     */
    public static String getTimeSimpleDiff(long time) {
        Calendar nowC = Calendar.getInstance();
        nowC.setTime(new Date(System.currentTimeMillis()));
        Calendar otherC = Calendar.getInstance();
        otherC.setTime(new Date(time));
        int diff;//相距天数
        if (nowC.get(Calendar.YEAR) == otherC.get(Calendar.YEAR)) { //同一年
            diff = nowC.get(Calendar.DAY_OF_YEAR) - otherC.get(Calendar.DAY_OF_YEAR);//相距天数
            if (diff > 3) {
                //超过3天转化成日期
                diff = -1;
            }
        } else {
            diff = -2;
            //不同年
        }
        String diffS ="";
        switch (diff) {
            case -2://不同年
            case -1://超过3天
                SimpleDateFormat sd = new SimpleDateFormat("MM月dd日");
                diffS = sd.format(new Date(time));
                break;
            case 0://今天
                SimpleDateFormat sss = new SimpleDateFormat("HH:mm");
                diffS = sss.format(new Date(time));
                break;
            case 1://昨天
                diffS = "昨天";
                break;
            case 2:
            case 3://2-3天前
                diffS = (diff + "天前");
                break;
            default:
                break;
        }
        return diffS;
    }

    /**
     * 获取年
     */
    public static String getYear(Long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(new Date(time));
    }

    /**
     * 时间戳转化成日期
     */
    public static String getTimeToDay(Long time) {
        String data = "";
        // Guesses the unit from the digit count: a 10-digit value has cha = 3 and is taken as
        // seconds and multiplied by 1000, while a 13-digit value has cha = 0 and is used as
        // milliseconds.
        int cha = 13 - time.toString().length();
        if (cha >= 3) {
            time = time * 1000;
        }
        SimpleDateFormat sss = new SimpleDateFormat("yyyy年MM月dd日");
        data = sss.format(new Date(time));
        return data;
    }

    /**
     * 时间戳转化成中文日期显示到分钟
     */
    public static String getMinInChinese(Long time) {
        String data = "";
        SimpleDateFormat sss = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        data = sss.format(new Date(time));
        return data;
    }

    /**
     * 详细格式化到秒
     *
     * @param date
     * @return
     */
    public static String formatDateSecond(Date date) {
        // Locale.CHINA keeps the output independent of the device locale; the fixed-width
        // yyyyMMdd_HHmmss form sorts lexically in time order.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        return simpleDateFormat.format(date);
    }

    public static String getTime(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(time);
        return sdf.format(date);
    }

    public static String getMonthAndDay(Date now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Calendar.MONTH is zero-based; the int addition runs before the string concatenation, so
        // a MONTH of 2 prints 3月.
        return calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

    //获得当前月日
    public static String getCurrentMonthAndDay() {
        return getMonthAndDay(new Date());
    }

    /**
     * 将时间格式化为上午/下午的时钟时间
     *
     * @param time
     * @return
     */
    public static String getClockTime(long time) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(new Date(time));
        String minute = String.valueOf(gc.get(GregorianCalendar.MINUTE));
        if (minute.length() < 2) {
            minute = "0" + minute;
        }
        // Uses the 24-hour field with a 上午/下午 prefix, so 15:05 prints 下午 15:05 and 09:07 prints 上午
        // 9:07; only the minute is zero-padded.
        int hour = gc.get(GregorianCalendar.HOUR_OF_DAY);
        String clock = hour >= 12 ? "下午 " : "上午 ";
        return clock + hour + ":" + minute;
    }

    /**
     * 获取当天的开始时间
     *
     * @return
     */
    public static long getTimeSmorning() {
        // Midnight at the start of today in the default time zone, in milliseconds.
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return todayStart.getTimeInMillis();
    }
    /**
     * Same as the no-arg overload except the hour is set to the argument: 0 matches it, 8 gives
     * 08:00 today, and the lenient Calendar rolls 24 or more into later days.
     */
    public static long getTimeSmorning(int days) {
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, days);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return todayStart.getTimeInMillis();
    }

    /**
     * 当天结束时间
     *
     * @return
     */
    public static int getTimesnight() {
        Calendar todayEnd = Calendar.getInstance();
        // The lenient Calendar accepts hour 24 and rolls it to 00:00 of the next day; that instant
        // is returned in seconds as an int.
        todayEnd.set(Calendar.HOUR_OF_DAY, 24);
        todayEnd.set(Calendar.SECOND, 0);
        todayEnd.set(Calendar.MINUTE, 0);
        todayEnd.set(Calendar.MILLISECOND, 0);
        return (int) (todayEnd.getTimeInMillis() / 1000);
    }
    /**
     * 本周开始时间（周一）
     *
     * @return
     */
    public static int getTimesWeekmorning() {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // Sets today's date with 00:00:00; the millisecond field keeps its current value, but the
        // division by 1000 below drops it.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Moves to Monday of the current week, which is taken to start on Monday.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return (int) (cal.getTimeInMillis() / 1000);
    }

    /**
     * 一周结束时间
     *
     * @return
     */
    public static int getTimesWeeknight() {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Monday 00:00 plus 604,800,000 ms, seven 24-hour days, is the next Monday's start,
        // returned in seconds.
        return (int) ((cal.getTime().getTime() + (7L * 24 * 60 * 60 * 1000)) / 1000);
    }

    /**
     * 本月开始时间
     *
     * @return
     */
    public static long getTimesMonthmorning() {
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // The actual minimum day is 1, so this lands on the first of the current month; the result
        // is in milliseconds, unlike the seconds of getTimesMonthnight.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return (cal.getTimeInMillis());
    }
    /**
     * 本月结束时间
     *
     * @return
     */
    public static int getTimesMonthnight() {
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // The last day depends on the month, 28 to 31; setting hour 24 on it rolls to 00:00 of the
        // next month's first day, returned in seconds.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(GregorianCalendar.HOUR_OF_DAY, 24);
        return (int) (cal.getTimeInMillis() / 1000);
    }

    /**
     * command  ping 为连接指令，-c为指定ping的次数，ip为要连接的地址
     * runtime.exec()  为执行调用命令
     * getInputStream()  获取输入流
     */
    public static float ping(String ip, int count) {
        StringBuffer stringBuffer = new StringBuffer();
        // -i 0.6 spaces probes 0.6 s apart; exec(String) splits the whole command on whitespace,
        // so ip must be a single token.
        String command = "ping -c " + count + " -i 0.6 " + ip ;
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec(command);
            if (process == null) {
                return 0;
            }
            // 读取命令输出
            String line = null;
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = bufferedReader.readLine()) != null) {
                LogUtil.e(TAG, line);
                // Only reply lines carrying time= are kept; header and summary lines are logged
                // but not parsed.
                if(!TextUtils.isEmpty(line) && line.contains("time=")){
                    stringBuffer.append(line).append("\n");
                }
            }
            Log.d(TAG, "end status: " + process.waitFor());
        } catch (Throwable e) {
            // 出错时按已读到的结果计算
        } finally {
            if (process != null) {
                process.destroy();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        // The result is the sum of all reply times, not their mean: replies of 10.5, 12.0 and 11.5
        // ms give 34.0. No replies, or an exec failure, give 0.
        return getTimeDelay(stringBuffer.toString());
    }

    /**
     * command  ping 为连接指令，-c为指定ping的次数，ip为要连接的地址
     * runtime.exec()  为执行调用命令
     * getInputStream()  获取输入流
     * @return new float[]{losspercent,timediff(ms)}
     */
    public static float[] pingInfo(String ip, int count) {
        // Index 0 holds the loss percent and index 1 the round-trip figure; both stay 0 when exec
        // fails or the matching summary lines never appear.
        float[] value = new float[]{0f,0f};
        StringBuffer stringBuffer = new StringBuffer();
        String command = "ping -c " + count + " -i 0.6 " + ip ;
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec(command);
            if (process == null) {
                return value;
            }
            // 读取命令输出
            String line = null;
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // On a line such as '3 packets transmitted, 2 received, 33.3% packet loss, time
            // 1201ms' the lazy prefix stops at the first number directly followed by %, capturing
            // 33.3.
            Pattern lossPattern = Pattern.compile(".*?([\\d.]+)% packet loss.*");
            Pattern timeDiffPattern = Pattern.compile(".*rtt min/avg/max/mdev =[^/].*/([\\d.]+)/.*");
            Matcher losspercent = null;
            Matcher timediff = null;
            while ((line = bufferedReader.readLine()) != null) {
                LogUtil.e(TAG, line);
                if(!TextUtils.isEmpty(line)){
                    losspercent = lossPattern.matcher(line);
                    timediff = timeDiffPattern.matcher(line);
                    if(losspercent.matches()){
                        value[0] = Float.valueOf(losspercent.group(1));
                        // Loss is rounded HALF_UP to a whole percent, so 33.3 becomes 33; the
                        // round-trip figure below is rounded to one decimal, so 12.36 becomes
                        // 12.4.
                        value[0] = new BigDecimal(value[0]).setScale(0, RoundingMode.HALF_UP).floatValue();
                    } else if(timediff.matches()){
                        value[1] = Float.valueOf(timediff.group(1));
                        value[1] = new BigDecimal(value[1]).setScale(1, RoundingMode.HALF_UP).floatValue();
                    }
                }
            }
            Log.d(TAG, "end status: " + process.waitFor());
        } catch (Throwable e) {
            // Any failure, such as a NumberFormatException on a capture made only of dots, returns
            // the figures parsed so far; finally still destroys the process and closes the reader.
            return value;
        } finally {
            if (process != null) {
                process.destroy();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return value;
    }

    /**
     * Gathers capture group 1 of every match in order; rgex needs at least one group or group(1)
     * throws IndexOutOfBoundsException. No match gives an empty list, never null.
     */
    public static List<String> getSubUtil(String soap, String rgex) {
        List<String> list = new ArrayList<String>();
        Pattern pattern = Pattern.compile(rgex);// 匹配的模式，规则字符串
        Matcher m = pattern.matcher(soap);
        while (m.find()) {//匹配多次
            int i = 1;
            list.add(m.group(i));
        }
        return list;
    }

    public static float getTimeDelay(String message) {
        // Lazy capture up to the first ' ms': 'time=12.3 ms' yields 12.3.
        String rgex = "time=(.*?) ms";
        float t = 0;
        List<String> list = getSubUtil(message, rgex);
        if (list != null && list.size() > 0) {
            for (String info : list) {
                // A capture that is not a number is skipped and adds nothing to the sum.
                try{
                    t = t + Float.valueOf(info);
                } catch(Exception e){
                }
            }
            Log.d(TAG, "getTimeDelay log: t: " + t);
        }
        return t;
    }

    /**
     * Picks one unit and truncates: 150,000 ms elapsed gives 2分钟 and 5,400,000 ms gives 1小时; a
     * time at or after now gives 0小时, and under a second gives 刚刚.
     */
    public static String getHourDuration(long time) {
        long millis = System.currentTimeMillis() - time;
        if (millis <= 0) {
            return "0小时";
        }
        if (millis < 1000) {
            return "刚刚";
        }
        if (millis < 1000 * 60) {
            return (millis / 1000) + "秒";
        }
        if (millis < 1000 * 60 * 60) {
            return (millis / 60000) + "分钟";
        }
        return (millis / (1000 * 60 * 60)) + "小时";
    }
}
