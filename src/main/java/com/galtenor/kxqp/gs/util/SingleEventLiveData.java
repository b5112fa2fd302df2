/*
 * LiveData that hands each value to each observer at most once. Each observer added through
 * observe or observeWithPending is wrapped and given an integer id, whose pendingFlags entry is
 * true once it has seen the current value. setValue resets all flags to false before dispatching,
 * and the wrapper sets its flag back when it forwards a value. A re-dispatch of the same value, as
 * after the owner restarts, is skipped, and a new observer does not get the value already held.
 */
package com.galtenor.kxqp.gs.util;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

public class SingleEventLiveData<T> extends LiveData<T> {
    /**
     * When false, setValue and postValue ignore null, and wrappers do not forward it.
     */
    public boolean nullAllowed = true;
    public int nextId = 0;
    // 每个观察者是否已收到当前值，新值到来时全部重置为 false
    public final HashMap<Integer, Boolean> pendingFlags = new HashMap<>();
    private final Map<Observer<? super T>, Observer<T>> wrappers = new HashMap<>();
    private final Map<Observer<? super T>, Integer> wrapperIds = new HashMap<>();

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        observeWithPending(nextId++, owner, observer);
    }

    @Override
    public void setValue(T value) {
        if (value != null || nullAllowed) {
            for(Map.Entry<Integer, Boolean> entry: pendingFlags.entrySet()) {
                entry.setValue(false);
            }
            super.setValue(value);
        }
    }

    @Override
    public void postValue(T value) {
        if (value != null || nullAllowed) {
            // The flags are reset by setValue on the main thread when the posted value arrives.
            super.postValue(value);
        }
    }

    @Override
    public void removeObserver(Observer<? super T> observer) {
        Observer<T> wrapper = wrappers.remove(observer);
        if (wrapper != null) {
            pendingFlags.remove(wrapperIds.remove(observer));
            super.removeObserver(wrapper);
        } else {
            super.removeObserver(observer);
        }
    }


    public final void observeWithPending(Integer id, LifecycleOwner owner, Observer<? super T> observer) {
        // A new id starts as delivered, so the current value is withheld; an id already present
        // keeps its flag.
        if (pendingFlags.get(id) == null) {
            pendingFlags.put(id, true);
        }
        Observer<T> wrapper = new Observer<T>() {
            @Override
            public void onChanged(T value) {
                Boolean delivered = pendingFlags.get(id);
                if (!delivered) {
                    pendingFlags.put(id, true);
                    if (value != null || nullAllowed) {
                        observer.onChanged(value);
                    }
                }
            }
        };
        wrappers.put(observer, wrapper);
        wrapperIds.put(observer, id);
        super.observe(owner, wrapper);

    }
}
