/*
 * Stores, looks up, removes and clears responses keyed by their request.
 */
package com.galtenor.kxqp.network.cathttp;

public interface Cache {

    void put(Request request, Response response);

    Response get(Request request);

    void remove(Request request);

    void clear();
}
