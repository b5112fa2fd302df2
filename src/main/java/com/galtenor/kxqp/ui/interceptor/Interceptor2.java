/*
 * Defines a chain of interceptors that may handle, stop or pass on a request.
 */
package com.galtenor.kxqp.ui.interceptor;

public interface Interceptor2<T> {

    boolean intercept(Chain<T> chain);

    interface Chain<T> {
        boolean proceed(T request);

        T getRequest();
    }
}
