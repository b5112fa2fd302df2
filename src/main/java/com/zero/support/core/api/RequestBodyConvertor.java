package com.zero.support.core.api;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.RequestBody;

/**
 * 1. 转化请求体，比如转化请求参数到OkHttp的请求体{@link RequestBody}
 * 2. 可以为每个接口定制专属的转化 {@link ApiRequestBodyConvertor},
 * 实现的例子可以参考{@link HttpRequestConvertor}
 *
 * @see ApiRequestBodyConvertor
 * @see HttpRequestConvertor
 */
public interface RequestBodyConvertor<T> {

    /**
     * apiMeta may be null, and HttpRequestConvertor treats that as a non-form request.
     */
    RequestBody convert(ApiMeta apiMeta, Type wantedType, T originParameter) throws IOException;
}
