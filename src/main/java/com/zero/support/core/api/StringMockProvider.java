package com.zero.support.core.api;

import okhttp3.ad;
import okhttp3.w;

class StringMockProvider implements MockProvider {
    private final String response;

    public StringMockProvider(String response) {
        this.response = response;
    }

    @Override
    public ad intercept(w.a_2 chain) {
        return Mock.create(chain.request(), response);
    }
}
