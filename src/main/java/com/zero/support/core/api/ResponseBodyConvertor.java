package com.zero.support.core.api;

import com.zero.support.core.task.Response;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * 1. 用于解析okhttp的返回体{@link ResponseBody}， 成为task可以处理的数据格式
 * 2. 你可以为每一个接口定制专属的转化 {@link ApiResponseBodyConvertor},
 * 实现的例子可以参考{@link HttpResponseConvertor}
 *
 * @see ApiResponseBodyConvertor
 * @see HttpResponseConvertor
 */
public interface ResponseBodyConvertor<T> {
    /**
     * wantedType drives parsing; HttpResponseConvertor, for example, returns early for RawString
     * and String.
     */
    Response<T> convert(ApiMeta apiMeta, Type wantedType, ResponseBody originResponseBody) throws IOException;
}
