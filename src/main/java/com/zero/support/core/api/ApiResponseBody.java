/*
 * A response body with no content that carries a ResponseBodyConvertor, handed between steps on
 * one thread through a thread-local slot: produce stores a new body, and consume on the same
 * thread returns it and clears the slot.
 */
package com.zero.support.core.api;

import okio.BufferedSource;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

public class ApiResponseBody extends ResponseBody {
    public final static ThreadLocal<ApiResponseBody> sLocals = new ThreadLocal<>();
    public final static MediaType LOCAL_TYPE = MediaType.parse("application/local");
    private final ResponseBodyConvertor<?> target;

    public static ApiResponseBody produce(ResponseBodyConvertor<?> convertor) {
        ApiResponseBody responseBody = new ApiResponseBody(convertor);
        sLocals.set(responseBody);
        return responseBody;
    }

    /**
     * Returns null when produce has not run on this thread since the last consume.
     */
    public static ApiResponseBody consume() {
        ApiResponseBody ret = sLocals.get();
        sLocals.remove();
        return ret;
    }

    private ApiResponseBody(ResponseBodyConvertor<?> target) {
        this.target = target;
    }

    public ResponseBodyConvertor<?> convertor() {
        return target;
    }


    public MediaType contentType() {
        return LOCAL_TYPE;
    }

    public long contentLength() {
        return 0;
    }

    public BufferedSource source() {
        return null;
    }
}
