/*
 * OkHttp interceptor that runs the per-call interceptors from the current ApiMeta before the rest
 * of the client chain. It wraps the real chain in an ApiChain that holds that list; proceed walks
 * the list by index and passes the request to the real chain only when the list is used up. If the
 * body carries a value that is itself an Interceptor, that value gets the first turn. A value that
 * is a ResponseBodyConvertor is registered on the meta so it decodes the reply.
 */
package com.zero.support.core.api;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Interceptor;

class ApiInterceptor implements Interceptor {
    public static final ApiInterceptor INSTANCE = new ApiInterceptor();

    public ApiInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        ApiMeta meta = Mock.apiMeta();
        // With no meta present, the request passes straight through.
        if (meta == null) {
            return chain.proceed(chain.request());
        }
        // Index 0 makes the wrapped chain start at the first collected interceptor.
        chain = new ApiChain(chain, 0, meta.collectInterceptors(), chain.request());
        RequestBody body = chain.request().body();
        if (body instanceof ApiRequestBody) {
            Object data = ((ApiRequestBody) body).getValue();
            Response response;
            if (data instanceof Interceptor) {
                // The body value may answer the request itself or call proceed on the wrapped
                // chain to continue.
                response = ((Interceptor) data).intercept(chain);
            } else {
                response = chain.proceed(chain.request());
            }
            if (response != null) {
                if (data instanceof ResponseBodyConvertor) {
                    // Registered only once a response exists; setupResponseBodyConvertor throws if
                    // the meta already holds a convertor.
                    meta.setupResponseBodyConvertor((ResponseBodyConvertor<?>) data);
                }
                return response;
            }
        }
        // Bodies that ApiConverterFactory did not wrap, and null responses, go through the wrapped
        // chain.
        return chain.proceed(chain.request());
    }

    private static class ApiChain implements Chain {
        private final Chain chain;
        private final List<Interceptor> interceptors;
        private final Request request;
        private final int index;

        public ApiChain(Chain chain, int index, List<Interceptor> interceptors, Request request) {
            this.chain = chain;
            this.interceptors = interceptors;
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Response proceed(@NonNull Request request) throws IOException {
            // With two interceptors, index 0 runs the first with a chain at 1, that one runs the
            // second with a chain at 2, and at 2 the request reaches the real chain.
            if (index == interceptors.size()) {
                return chain.proceed(request);
            }
            // Each step builds a new chain carrying the request it was handed, so a request
            // rewritten by one interceptor reaches the next.
            return interceptors.get(index).intercept(new ApiChain(chain, index + 1, interceptors, request));
        }

        @Override
        public Connection connection() {
            return chain.connection();
        }

        @Override
        public Call call() {
            return chain.call();
        }

        @Override
        public int connectTimeoutMillis() {
            return chain.connectTimeoutMillis();
        }

        @Override
        public Chain withConnectTimeout(int timeout, TimeUnit unit) {
            return chain.withConnectTimeout(timeout, unit);
        }

        @Override
        public int readTimeoutMillis() {
            return chain.readTimeoutMillis();
        }

        @Override
        public Chain withReadTimeout(int timeout, TimeUnit unit) {
            return chain.withReadTimeout(timeout, unit);
        }

        @Override
        public int writeTimeoutMillis() {
            return chain.writeTimeoutMillis();
        }

        @Override
        public Chain withWriteTimeout(int timeout, TimeUnit unit) {
            return chain.withWriteTimeout(timeout, unit);
        }
    }
}
