package com.zero.support.core.task;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one object per key, made by the creator the first time the key is asked for.
 */
public class ObjectManager<K, V> {
    public interface Creator<K, V> {
        V creator(K key);
    }

    private final Map<K, V> objects = new HashMap<>();
    private final Creator<K, V> creator;

    public ObjectManager(Creator<K, V> creator) {
        this.creator = creator;
    }

    public synchronized V opt(K key) {
        V v = objects.get(key);
        if (v == null) {
            v = creator.creator(key);
            objects.put(key, v);
        }
        return v;
    }
}
