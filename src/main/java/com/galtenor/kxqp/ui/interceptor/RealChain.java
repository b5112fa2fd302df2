/*
 * Walks a list of interceptors by creating a fresh chain object at each step that points one index
 * further. The interceptor at the current index receives that next chain and decides whether to
 * call proceed on it.
 */
package com.galtenor.kxqp.ui.interceptor;

import java.util.List;

public final class RealChain<T> implements Interceptor2.Chain<T> {

    private final List<Interceptor2> interceptors;

    private T request;
    private int index;

    public RealChain(List<Interceptor2> interceptors, int index, T request) {
        this.interceptors = interceptors;
        this.request = request;
        this.index = index;
    }

    @Override
    public boolean proceed(T request) {
        // Example with two interceptors, starting at index 0: the first gets index 1, the second
        // gets index 2, and a further proceed returns false.
        if (index >= interceptors.size()) return false;
        // The new chain carries the request passed in here, not this chain's field, so an
        // interceptor may hand a changed request to the next one.
        RealChain<T> next = new RealChain<>(interceptors, index + 1, request);
        Interceptor2 interceptor = interceptors.get(index);
        return interceptor.intercept(next);
    }

    @Override
    public T getRequest() {
        return request;
    }
}
