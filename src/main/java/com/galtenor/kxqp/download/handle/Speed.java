/*
 * Estimates per-package download speed in bytes per second from successive progress values,
 * keeping for each package its last progress, the time it was sampled and the last speed.
 */
package com.galtenor.kxqp.download.handle;

import java.util.ArrayList;
import java.util.HashMap;

public class Speed {
    private static final String TAG = "Speed";
    /* 存储格式 packageName -> 上个完成大小  上个计算速度的时间 上个速度 */
    public static HashMap<String, ArrayList<Long>> speedMap = new HashMap<>();

    /**
     * A package's first call stores a sample and returns 0; later calls recompute only after more
     * than 500 ms and otherwise return the last speed. For example, 1,000,000 more bytes over 800
     * ms gives 1,250,000, and no growth gives 0.
     */
    public static long getSpeed(String pkg, long currentProgress) {
        final long DURATION = 500;
        ArrayList<Long> list = speedMap.get(pkg);
        long bytes = 0L;
        long duration = 0L;
        long speed = 0L;
        if (list == null) {
            list = new ArrayList<>();
            speedMap.put(pkg, list);
        } else {
            duration = System.currentTimeMillis() - list.get(1);
        }
        if (list.size() < 2) {
            list.add(currentProgress);
            list.add(System.currentTimeMillis());
            list.add(0L);
        } else if (duration > DURATION) {
            if (currentProgress > list.get(0)) {
                bytes = currentProgress - list.get(0);
                speed = bytes * 1000 / duration;
            }
            list.set(0, currentProgress);
            list.set(1, System.currentTimeMillis());
            list.set(2, speed);
        }
        return list.get(2);
    }

}
