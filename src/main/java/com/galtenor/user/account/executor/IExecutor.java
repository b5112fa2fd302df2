/*
 * A single synchronous operation that returns a result of type T.
 */
package com.galtenor.user.account.executor;

public interface IExecutor<T> {
    T execute();
}
