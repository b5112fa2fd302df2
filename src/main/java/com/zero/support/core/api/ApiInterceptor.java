package com.zero.support.core.api;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ab;
import okhttp3.ac;
import okhttp3.ad;
import okhttp3.e_2;
import okhttp3.j;
import okhttp3.w;

/**
 * Runs the per-method interceptors from ApiMeta ahead of the rest of the client chain. Without
 * meta, requests pass straight through.
 */
class ApiInterceptor implements w {
    public static final ApiInterceptor INSTANCE = new ApiInterceptor();

    public ApiInterceptor() {
    }

    @Override
    public ad intercept(a_2 chain) throws IOException, CloneNotSupportedException {
        ApiMeta meta = Mock.apiMeta();
        if (meta == null) {
            return chain.proceed(chain.request());
        }
        // Wraps the chain so proceed walks the meta interceptors in order and then the original
        // chain.
        chain = new ApiChain(chain, 0, meta.collectInterceptors(), chain.request());
        ac body = chain.request().g();
        if (body instanceof ApiRequestBody) {
            Object data = ((ApiRequestBody) body).getValue();
            ad response;
            // An argument that is itself an interceptor handles the request first; otherwise the
            // per-method chain runs.
            if (data instanceof w) {
                response = ((w) data).intercept(chain);
            } else {
                response = chain.proceed(chain.request());
            }
            if (response != null) {
                // A response convertor argument is registered only after a non-null response.
                // Registering it when the method already declares one throws.
                if (data instanceof ResponseBodyConvertor) {
                    meta.setupResponseBodyConvertor((ResponseBodyConvertor<?>) data);
                }
                return response;
            }
        }
        // Reached when the body is not an ApiRequestBody or the argument interceptor returned
        // null; the request then runs through the per-method chain.
        return chain.proceed(chain.request());
    }

    private static class ApiChain implements a_2 {
        private final a_2 chain;
        private final List<w> interceptors;
        private final ab request;
        private final int index;

        public ApiChain(a_2 chain, int index, List<w> interceptors, ab request) {
            this.chain = chain;
            this.interceptors = interceptors;
            this.index = index;
            this.request = request;
        }

        @Override
        public ab request() {
            return request;
        }

        @Override
        public ad proceed(@NonNull ab request) throws IOException, CloneNotSupportedException {
            // With two meta interceptors, index 0 runs first and index 1 second, and index 2 hands
            // off to the wrapped chain.
            if (index == interceptors.size()) {
                return chain.proceed(request);
            }
            return interceptors.get(index).intercept(new ApiChain(chain, index + 1, interceptors, request));
        }

        @Override
        public j connection() {
            return chain.connection();
        }

        @Override
        public e_2 call() {
            return chain.call();
        }

        @Override
        public int connectTimeoutMillis() {
            return chain.connectTimeoutMillis();
        }

        @Override
        public a_2 withConnectTimeout(int timeout, TimeUnit unit) {
            return chain.withConnectTimeout(timeout, unit);
        }

        @Override
        public int readTimeoutMillis() {
            return chain.readTimeoutMillis();
        }

        @Override
        public a_2 withReadTimeout(int timeout, TimeUnit unit) {
            return chain.withReadTimeout(timeout, unit);
        }

        @Override
        public int writeTimeoutMillis() {
            return chain.writeTimeoutMillis();
        }

        @Override
        public a_2 withWriteTimeout(int timeout, TimeUnit unit) {
            return chain.withWriteTimeout(timeout, unit);
        }
    }
}
