/*
 * Runs the system ping command and reduces its output to an average delay, an average ttl and a
 * loss fraction. It also formats dates and durations. ping keeps only output lines that contain
 * "time=" or "packet loss". The getTimeDelay, getTtl and getPacketLossRate parsers each pull
 * values from that text with findAllGroups and sum them. The connection-time helpers measure
 * elapsed time from start times stored in AccelerationManager.connectStartTimes, keyed by a
 * string.
 */
package lanvezo;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import log.Logger;
import proxy.AccelerationManager;

public class TimeUtils {
    public static float getPacketLossRate(String str) {
        float f = 0.0f;
        // For example, "3 packets transmitted, 3 received, 33.3% packet loss" captures "33.3",
        // which returns 0.333. Text with no match returns 0, and entries that fail to parse are
        // skipped.
        List<String> findAllGroups = findAllGroups(str, "received, .*?([\\d.]+)% packet loss");
        if (findAllGroups != null && findAllGroups.size() > 0) {
            for (String toFloat : findAllGroups) {
                try {
                    f += Float.valueOf(toFloat).floatValue();
                } catch (Exception e) {
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("getPocketLoseRate log: t: ").append(f);
        }
        return f / 100.0f;
    }

    public static List<String> findAllGroups(String text, String regex) {
        List<String> arrayList = new ArrayList();
        // The regex must contain capture group 1, or group(1) throws. A null text throws
        // NullPointerException from matcher. No match gives an empty list, never null.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            arrayList.add(matcher.group(1));
        }
        return arrayList;
    }

    public static int getTtl(String str) {
        int i = 0;
        // Captures up to the next space, so "ttl=64 time=12.3 ms" yields "64". The values from all
        // replies are summed and later divided by count in ping.
        List<String> findAllGroups = findAllGroups(str, "ttl=(.*?) ");
        if (findAllGroups != null && findAllGroups.size() > 0) {
            for (String toInt : findAllGroups) {
                try {
                    i += Integer.valueOf(toInt).intValue();
                } catch (Exception e) {
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("getTTL log: t: ").append(i);
        }
        return i;
    }

    public static String formatDate(long millis, String pattern) {
        // A new SimpleDateFormat is made on each call, so the method shares no formatter state
        // between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static float getTimeDelay(String str) {
        float f = 0.0f;
        // For example, "time=12.3 ms" yields "12.3". Delays from all replies are summed, not
        // averaged, here.
        List<String> arrayList = findAllGroups(str, "time=(.*?) ms");
        if (arrayList != null && arrayList.size() > 0) {
            for (String toFloat : arrayList) {
                try {
                    f += Float.valueOf(toFloat).floatValue();
                } catch (Exception e2) {
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("getTimeDelay log: t: ").append(f);
        }
        return f;
    }

    /**
     * The input is in seconds. For example, 3725 gives seconds 5, then 62 minutes, giving
     * "01:02:05". Hours are not capped, so 90000 gives "25:00:00". Zero or a negative value gives
     * "00:00:00".
     */
    public static String formatDuration(long j) {
        if (j > 0) {
            long j2 = j % 60;
            j /= 60;
            long j3 = j % 60;
            return String.format("%02d:%02d:%02d", new Object[]{Long.valueOf(j / 60), Long.valueOf(j3), Long.valueOf(j2)});
        }
        return "00:00:00";
    }

    public static long getTotalConnectTime(String str) {
        long currentTimeMillis;
        if (AccelerationManager.connectStartTimes.containsKey(str)) {
            currentTimeMillis = System.currentTimeMillis() - AccelerationManager.connectStartTimes.get(str).longValue();
            // If the clock reads at or before the stored start, the method returns 0 and restarts
            // the start time at now. A key with no start time also returns 0.
            if (currentTimeMillis <= 0) {
                currentTimeMillis = 0;
                AccelerationManager.connectStartTimes.put(str, Long.valueOf(System.currentTimeMillis()));
            }
        } else {
            currentTimeMillis = 0;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getTotalConnectTime: time::").append(currentTimeMillis);
        return currentTimeMillis;
    }

    public static String getConnectedDuration(String str) {
        if (AccelerationManager.connectStartTimes.containsKey(str)) {
            // An unknown key returns "", while a known key under one second old returns
            // "00:00:00". Callers can tell the two cases apart.
            long currentTimeMillis = (System.currentTimeMillis() - AccelerationManager.connectStartTimes.get(str).longValue()) / 1000;
            if (currentTimeMillis > 0) {
                new DecimalFormat("00");
                long seconds = currentTimeMillis % 60;
                long j = currentTimeMillis / 60;
                return String.format("%02d:%02d:%02d", new Object[]{Long.valueOf(j / 60), Long.valueOf(j % 60), Long.valueOf(seconds)});
            }
            return "00:00:00";
        }
        return "";
    }

    public static float[] ping(String host, int count, int deadline) {
        StringBuffer stringBuffer = new StringBuffer();
        //ping -c 3 -w 100  中  ，-c 是指ping的次数 3是指ping 3次 ，-w  100  以秒为单位指定超时间隔，是指超时时间为100秒
        String[] command = new String[]{"ping", "-c", String.valueOf(count), "-i", "0.6", "-w", String.valueOf(deadline), host};
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            // -i 0.6 sets a 0.6 second gap between echo requests. -w bounds the whole run in
            // seconds, so count replies may not all arrive.
            process = Runtime.getRuntime().exec(command);
            if (process == null) {
                return new float[]{0.0f, 0.0f, 0.0f};
            }
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                if (!TextUtils.isEmpty(readLine) && (readLine.contains("time=") || readLine.contains("packet loss"))) {
                    stringBuffer.append(readLine);
                    stringBuffer.append("\n");
                    Logger.e("TimeUtils", readLine);
                }
            }
            // waitFor is called only after stdout has been read to its end, so the process is not
            // left blocked on a full output pipe.
            int waitFor = process.waitFor();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("end status: ").append(waitFor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // destroy and close run in finally, so they happen whether reading succeeded or
                // threw.
                process.destroy();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e3) {
                }
            }
        }
        // 即使出错也解析已读到的输出
        String output = stringBuffer.toString();
        if (TextUtils.isEmpty(output)) {
            // With no matching lines, including when exec fails, the result is {0, 0, 1.0}, that
            // is full loss.
            return new float[]{0.0f, 0.0f, 1.0f};
        }
        // Delay and ttl totals are divided by count, not by the replies received. For example,
        // count 3 with replies of 10 and 20 ms gives a delay of 10. A count of 0 gives NaN or
        // Infinity from float division rather than throwing.
        return new float[]{(getTimeDelay(output) / ((float) count)), (((float) getTtl(output)) / ((float) count)), getPacketLossRate(output)};
    }
}
