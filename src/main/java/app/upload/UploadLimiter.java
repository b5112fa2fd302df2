/*
 * Counts upload attempts per key in one static map shared by all callers, and reports whether a
 * key's count had already reached its configured limit. Nothing in this class resets the counters.
 */
package app.upload;

import android.text.TextUtils;

import app.config.RateLimitConfig;
import app.util2.Md5Util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Crash上报频控器：按 key 计数，计数达到上限后返回 true
 */
public class UploadLimiter {
    public static final ConcurrentHashMap<String, Long> counters = new ConcurrentHashMap<>();

    public static boolean allowAll(Object ctx) {
        if (ctx == null) ctx = com.apm.insight.f_2.b();
        long hourlyLimit = RateLimitConfig.getAllLimit(ctx);
        String KEY_HOURLY_ALL = "ensure_all";
        return allowWithinLimit(ctx, KEY_HOURLY_ALL, hourlyLimit);
    }

    public static boolean allowKey(Object ctx, String logType) {
        // A null or empty log type returns true without touching any counter.
        if (TextUtils.isEmpty(logType)) {
            return true;
        }
        long limit = RateLimitConfig.getKeyLimit(ctx);
        return allowWithinLimit(ctx, Md5Util.md5(logType), limit);
    }

    // 计数加一，返回此前的计数是否已达到上限
    public static synchronized boolean allowWithinLimit(Object ctx, String key, long limit) {
        if (key == null) {
            return false;
        }
        Long counter = counters.get(key);
        if (counter == null) counter = 0L;
        counters.put(key, counter + 1);
        // Returns the count from before this call. With limit 2, the first two calls give false
        // and the third gives true; with limit 0, even the first call gives true. synchronized
        // keeps the read and the increment together.
        return counter >= limit;
    }

}
