/*
 * One step of a chain. intercept gets the next node, reads its data, and either returns true to
 * stop the request there or forwards it by calling nextNode.accept.
 */
package com.galtenor.kxqp.ui.intercept;

public interface Interceptor<T> {

    interface Node<T> {
        T getData();

        boolean accept(T data);
    }

    boolean intercept(Node<T> nextNode);
}
