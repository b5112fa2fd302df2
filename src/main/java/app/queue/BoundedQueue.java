/*
 * Keeps at most capacity items in a lock-free queue, dropping the oldest whenever an add pushes
 * the size past the limit.
 */
package app.queue;

import logging.ApmLogger;

import java.util.concurrent.ConcurrentLinkedQueue;

import monitor.Monitorable;

import config.ApmConfig;

public class BoundedQueue<T> {

    public interface EvictionListener<T> {

    }

    public ConcurrentLinkedQueue<T> items = null;
    public EvictionListener<T> listener;
    public final int capacity;

    public BoundedQueue(int capacity) {
        items = new ConcurrentLinkedQueue<T>();
        this.capacity = capacity;
    }

    /**
     * ConcurrentLinkedQueue,添加元素时间复杂度为O(1)，无锁操作
     *
     * @param item 要加入队尾的元素，超出容量时移除队头元素
     */
    public void enqueue(T item) {
        // With capacity 3, the fourth enqueue makes size 4 > 3 and polls the head; with capacity 0
        // each new item is polled again at once.
        if (items.add(item)) {//添加到队尾成功
            if (items.size() > capacity) {
                T item2 = items.poll();//移除队头元素
                // Logging of an evicted item needs a listener set, a Monitorable item and
                // ApmConfig.debug; the listener is only checked for null here.
                if (listener != null && item2 instanceof Monitorable) {
                    Monitorable monitorable = (Monitorable) item2;
                    if (ApmConfig.debug) {
                        ApmLogger.log("APM-CommonEvent", "evicted Monitorable " + monitorable);
                    }
                }
            }
        }
    }
}
