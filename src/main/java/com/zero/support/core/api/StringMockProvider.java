/*
 * Mock interceptor that never calls proceed, answering every request with a 200 mock response
 * carrying the fixed string.
 */
package com.zero.support.core.api;

import okhttp3.Response;
import okhttp3.Interceptor;

class StringMockProvider implements MockProvider {
    private final String response;

    public StringMockProvider(String response) {
        this.response = response;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) {
        return Mock.create(chain.request(), response);
    }
}
