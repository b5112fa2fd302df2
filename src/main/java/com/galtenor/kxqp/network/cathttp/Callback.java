/*
 * Receives a call's outcome: the failing request with its exception, or a response.
 */
package com.galtenor.kxqp.network.cathttp;

public interface Callback {

    void onFail(Request request, Exception e);

    void onResponse(Response response);
}
