/*
 * Shared helpers for mocking and per-call context: a thread-local slot for the current ApiMeta, a
 * per-class instance cache, and builders for synthetic HTTP/1.1 responses with the mock media
 * type. writeApiMeta, apiMeta and clearApiMeta only see one value when run on the same thread.
 */
package com.zero.support.core.api;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.MediaType;

public class Mock {
    public static final ThreadLocal<ApiMeta> sLocals = new ThreadLocal<>();
    public static final MediaType MOCK_TYPE = MediaType.parse("application/mock");
    public static final MediaType JSON_TYPE = MediaType.parse("application/json;charset=UTF-8");
    public static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    private static final Map<Class<?>, Object> sCache = new HashMap<>();

    /**
     * Lazily creates one instance per class through its no-argument constructor, under the cache
     * lock so concurrent callers share it; if creation throws, the error is printed, null is
     * returned and nothing is cached, so the next call tries again.
     */
    public static <T> T obtainInstance(Class<? extends T> clz) {
        try {
            synchronized (sCache) {
                Object ret = sCache.get(clz);
                if (ret == null) {
                    ret = clz.newInstance();
                    sCache.put(clz, ret);
                }
                return (T) ret;
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    static ApiMeta apiMeta() {
        return sLocals.get();
    }

    static void writeApiMeta(ApiMeta apiMeta) {
        sLocals.set(apiMeta);
    }

    static void clearApiMeta() {
        sLocals.remove();
    }

    public static Response create(Request request, String data) {
        return new Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(request)
                .code(200)
                .message("success")
                .body(ResponseBody.create(MOCK_TYPE, data))
                .build();
    }

    public static Response create(Request request, int code, String message) {
        return new Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(request)
                .code(code)
                .message(message)
                .body(ResponseBody.create(MOCK_TYPE, ""))
                .build();
    }

    /**
     * Replaces any cached instance, so obtainInstance returns this object from then on.
     */
    public static <T> void register(Class<T> clz, T obj) {
        synchronized (sCache) {
            sCache.put(clz, obj);
        }
    }
}
