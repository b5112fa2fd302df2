/*
 * Contract for an asynchronous job exposing observable snapshots, results and cancellation.
 */
package com.zero.support.core.task;

import com.zero.support.core.observable.Observable;

public interface Operation<T> {
    Observable<Snapshot> snapshot();

    Observable<Response<T>> result();

    boolean cancel();
}
