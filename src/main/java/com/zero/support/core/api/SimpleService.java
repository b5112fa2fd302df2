/*
 * Retrofit service posting a SimpleBody to the relative path simple/service, answered as an
 * observable string Response.
 */
package com.zero.support.core.api;

import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.Response;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SimpleService {

    @POST("simple/service")
    Observable<Response<String>> post(@Body SimpleBody body);
}
