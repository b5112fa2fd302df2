package com.zero.support.core.api;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.ad;
import okhttp3.w;

/**
 * 路由变换
 *
 * @see ApiRouter
 */
public class RouterInterceptor implements w {
    public static final RouterInterceptor INSTANCE = new RouterInterceptor();

    @Override
    public ad intercept(w.a_2 chain) throws IOException, CloneNotSupportedException {
        // Every request URL goes through ApiRouter. An unmatched URL is returned as-is, so the
        // request goes out unchanged.
        ab request = chain.request().b().a(ApiRouter.getDefault().redirect(chain.request().d().toString())).b();
        return chain.proceed(request);
    }
}
