package com.galtenor.kxqp.network.multi.down;

import com.galtenor.kxqp.network.multi.down.threadmanager.CacheThreadPool;
import com.galtenor.kxqp.network.multi.down.threadmanager.FixedThreadPool;

/**
 * The download pools by priority: 2 and 3 a cached pool, any other the fixed pool of five.
 */
public class DownThrealManager {

    private final ThreadPool fixedPool = new FixedThreadPool(5, false);
    private final ThreadPool cachedPool = new CacheThreadPool();

    public ThreadPool getThreadPool(int priority) {
        return priority == 2 || priority == 3 ? cachedPool : fixedPool;
    }
}
