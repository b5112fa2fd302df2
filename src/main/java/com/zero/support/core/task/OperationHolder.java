/*
 * Wraps a replaceable inner operation behind two long-lived observables, so callers keep one
 * handle while the work is recreated. operation() asks the subclass for a new inner operation
 * unless a successful result is already held. Attaching that operation resets both observables and
 * registers its snapshot and result observables as their sources.
 */
package com.zero.support.core.task;

import com.zero.support.core.observable.Observable;

public abstract class OperationHolder<T> implements Operation<T> {
    private Operation<T> operation;

    private final Observable<Snapshot> snapshot = new Observable<>();
    private final Observable<Response<T>> result = new Observable<>();

    @Override
    public Observable<Snapshot> snapshot() {
        return snapshot;
    }


    @Override
    public synchronized boolean cancel() {
        if (operation != null) {
            return operation.cancel();
        }
        return false;
    }

    @Override
    public Observable<Response<T>> result() {
        return result;
    }

    public final Observable<Response<T>> operation() {
        Response<T> rp = result.getValue();
        // A held successful result is reused, so calling operation() again does not restart
        // finished work. A null or failed result starts a new attempt.
        if (rp == null || !rp.isSuccessful()) {
            dispatchCreate();
        }
        return result;
    }


    void dispatchCreate() {
        attachToOperation(onCreateOperation());
    }

    protected abstract Operation<T> onCreateOperation();


    public boolean isSuccessful() {
        Response<T> rp = result.getValue();
        return rp != null && rp.isSuccessful();
    }

    public void reset() {
        if (operation != null) {
            snapshot.removeSource(operation.snapshot());
            result.removeSource(operation.result());
        }
        snapshot.reset();
        result.reset();
    }


    private synchronized void attachToOperation(Operation<T> operation) {
        // Detaches the previous operation's sources before adding the new ones, so the holder does
        // not listen to two operations at once.
        reset();
        if (operation == null) {
            return;
        }
        this.operation = operation;
        snapshot.addSource(operation.snapshot());
        result.addSource(operation.result());
    }


    public synchronized T data() {
        return result.getValue().data();
    }
}
