/*
 * SerialObservable that publishes one value at a time: setValue queues values, and a queued value
 * is published only while no current value is held. Removing the current value publishes the next
 * queued one. The default constructor dispatches on AppExecutor.main().
 */
package com.zero.support.work;

import java.util.LinkedList;
import java.util.concurrent.Executor;

public class PromiseObservable<T> extends SerialObservable<T> {
    private T mValue;
    private final LinkedList<T> promises = new LinkedList<>();

    public PromiseObservable() {
        super(AppExecutor.main());
    }

    public PromiseObservable(Executor executor) {
        super(executor);
    }

    public synchronized boolean remove(T t) {
        // The current value is matched by identity, while queued values are removed through
        // LinkedList.remove, which uses equals.
        if (t == mValue) {
            mValue = null;
            promiseNext();
            return true;
        } else {
            return promises.remove(t);
        }
    }

    private void promiseNext() {
        if (mValue == null) {
            if (promises.size() != 0) {
                // addFirst with removeLast gives first-in first-out order: setting A then B
                // publishes A, then B once A is removed.
                mValue = promises.removeLast();
            }
            if (mValue != null)
                super.setValue(mValue);
        }
    }

    @Override
    public synchronized void setValue(T value) {
        promise(value);
    }

    private synchronized void promise(T value) {
        promises.addFirst(value);
        promiseNext();
    }
}
