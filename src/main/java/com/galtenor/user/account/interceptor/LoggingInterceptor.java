package com.galtenor.user.account.interceptor;

import com.galtenor.user.account.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request of the account API and the status of its reply (ApiManager adds it while the
 * account logger is on).
 */
public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        Logger.logDebug("LoggingInterceptor", request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Logger.logDebug("LoggingInterceptor", response.code() + " " + request.url() + " in "
                + (System.currentTimeMillis() - start) + " ms");
        return response;
    }
}
