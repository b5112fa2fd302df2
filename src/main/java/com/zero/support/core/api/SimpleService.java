package com.zero.support.core.api;

import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.Response;

import d.b.a_2;
import d.b.o;

public interface SimpleService {

    /**
     * The SimpleBody passed here replaces the url and body when it runs as an interceptor.
     */
    @o(a = "simple/service")
    Observable<Response<String>> post(@a_2 SimpleBody body);
}
