/*
 * Acts both as an interceptor that sends a fixed text to a fixed URL and as a convertor returning
 * the response text unchanged as success.
 */
package com.zero.support.core.api;

import com.zero.support.core.task.Response;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import okhttp3.Interceptor;

public class SimpleBody implements ResponseBodyConvertor<String>, Interceptor {
    private final String url;
    private final String content;

    public SimpleBody(String url, String content) {
        this.url = url;
        this.content = content;
    }

    @Override
    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        // Discards the original URL and body: the request becomes a POST of onInterceptContent's
        // result as a JSON-typed string body, so subclasses can reshape the text by overriding
        // that hook.
        return chain.proceed(chain.request().newBuilder().url(url).get().post(new StringRequestBody(onInterceptContent(content))).build());
    }

    @Override
    public Response<String> convert(ApiMeta apiMeta, Type wantedType, ResponseBody originResponseBody) throws IOException {
        return Response.success(originResponseBody.string());
    }

    public String onInterceptContent(String origin) {
        return origin;
    }

    public String onInterceptResponse(String origin) {
        return origin;
    }
}
