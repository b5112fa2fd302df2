/*
 * Runs a request blocking or on a pool, reporting through Callback; also a Cancel.
 */
package com.galtenor.kxqp.network.cathttp;

public interface Call extends Cancel{
    int CODE_OK = 200;
    int CODE_CANCLE = -1;

    Response execute();

    /**
     * 异步执行
     * @param callback
     */
    void enqueue(Callback callback);

    void executeCallBack(Callback callback);

}
