/*
 * A position in an interceptor chain. accept runs the interceptor at mIndex and gives it a node
 * for mIndex + 1, so each interceptor forwards by calling accept on the node it receives. The data
 * carried is a String whatever T is.
 */
package com.galtenor.kxqp.ui.intercept;

import java.util.List;

public final class InterceptorNode<T> implements Interceptor.Node<String> {

    private static final String TAG = "InterceptorNode";
    private final List<Interceptor> interceptors;
    private int mIndex;
    private String mData;

    public InterceptorNode(final List<Interceptor> interceptors, int index, String data) {
        this.interceptors = interceptors;
        this.mData = data;
        this.mIndex = index;
    }

    @Override
    public String getData() {
        return mData;
    }

    @Override
    public boolean accept(String data) {
        // Past the end, the result is false, meaning nothing stopped the request. With two
        // interceptors that both forward, the node at index 2 returns false.
        if(mIndex >= interceptors.size()){
            return false;
        }
        Interceptor.Node<String> next = new InterceptorNode<>(interceptors, mIndex + 1, data);
        final Interceptor interceptor = interceptors.get(mIndex);
        return interceptor.intercept(next);
    }
}
