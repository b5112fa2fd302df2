/*
 * Rewrites every request's full URL through the default ApiRouter before passing it on; the
 * rewritten string must still be a valid HTTP URL, or OkHttp's builder throws
 * IllegalArgumentException.
 */
package com.zero.support.core.api;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

/**
 * 路由变换
 *
 * @see ApiRouter
 */
public class RouterInterceptor implements Interceptor {
    public static final RouterInterceptor INSTANCE = new RouterInterceptor();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request().newBuilder().url(ApiRouter.getDefault().redirect(chain.request().url().toString())).build();
        return chain.proceed(request);
    }
}
