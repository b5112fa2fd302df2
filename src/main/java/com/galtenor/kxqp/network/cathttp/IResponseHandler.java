package com.galtenor.kxqp.network.cathttp;

/**
 * Where an asynchronous call delivers its outcome.
 */
public interface IResponseHandler {
    /** On the main thread (enqueue). */
    int RESPONSE_IN_MAIN = 0;
    /** On the network thread that ran the request (executeCallBack). */
    int RESPONSE_IN_NETWORK = 1;
}
