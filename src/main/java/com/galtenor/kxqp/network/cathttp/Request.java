package com.galtenor.kxqp.network.cathttp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: url, method, headers and an optional body.
 */
public class Request {

    public enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD
    }

    final String url;
    final HttpMethod method;
    final Map<String, String> headers;
    final RequestBody body;

    Request(Builder builder) {
        url = builder.url;
        method = builder.method;
        headers = builder.headers;
        body = builder.body;
    }

    public String url() {
        return url;
    }

    public HttpMethod method() {
        return method;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }

    public static class Builder {
        private String url;
        private HttpMethod method = HttpMethod.GET;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private RequestBody body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder method(HttpMethod method, RequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder get() {
            return method(HttpMethod.GET, null);
        }

        public Builder put(RequestBody body) {
            return method(HttpMethod.PUT, body);
        }

        public Request build() {
            return new Request(this);
        }
    }
}
