package com.zero.support.core.api;

import com.zero.support.core.task.Response;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ad;
import okhttp3.ae;
import okhttp3.w;

/**
 * Serves both as an interceptor that rewrites the request and as a convertor that returns the raw
 * body text.
 */
public class SimpleBody implements ResponseBodyConvertor<String>, w {
    private final String url;
    private final String content;

    public SimpleBody(String url, String content) {
        this.url = url;
        this.content = content;
    }

    @Override
    public ad intercept(w.a_2 chain) throws IOException, CloneNotSupportedException {
        // Both the url and the body are replaced, so whatever the caller set is discarded.
        // onInterceptContent can change the body before it is sent.
        return chain.proceed(chain.request().b().a(url).a().a(new StringRequestBody(onInterceptContent(content))).b());
    }

    @Override
    public Response<String> convert(ApiMeta apiMeta, Type wantedType, ae originResponseBody) {
        // The body text is always wrapped as a success; nothing is checked.
        return Response.success(originResponseBody.string());
    }

    public String onInterceptContent(String origin) {
        return origin;
    }

    public String onInterceptResponse(String origin) {
        return origin;
    }
}
