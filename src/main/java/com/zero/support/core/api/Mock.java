package com.zero.support.core.api;

import java.util.HashMap;
import java.util.Map;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.ad;
import okhttp3.ae;
import okhttp3.x;

public class Mock {
    /**
     * Holds the ApiMeta of the call running on this thread. Each writeApiMeta must be paired with
     * clearApiMeta on the same thread.
     */
    public static final ThreadLocal<ApiMeta> sLocals = new ThreadLocal<>();
    public static final x MOCK_TYPE = x.b("application/mock");
    public static final x JSON_TYPE = x.b("application/json;charset=UTF-8");
    public static final x FORM_TYPE = x.b("application/x-www-form-urlencoded");
    private static final Map<Class<?>, Object> sCache = new HashMap<>();

    /**
     * Returns one shared instance per class, created on first use through the no-arg constructor.
     * Any failure is printed and returns null, so callers must handle null. Lookup and insert
     * share one lock, so only one instance is created per class.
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

    /**
     * Builds a response that never touches the network, with the given data as its body.
     */
    public static ad create(ab request, String data) {
        return new ad.a_2()
                .a(aa.HTTP_1_1)
                .a(request)
                .a(200)
                .a("success")
                .a(ae.create(MOCK_TYPE, data))
                .b();
    }

    /**
     * Builds a response with the given code and message and an empty body.
     */
    public static ad create(ab request, int code, String message) {
        return new ad.a_2()
                .a(aa.HTTP_1_1)
                .a(request)
                .a(code)
                .a(message)
                .a(ae.create(MOCK_TYPE, ""))
                .b();
    }

    /**
     * Replaces any cached instance, so obtainInstance returns obj afterwards without using
     * reflection.
     */
    public static <T> void register(Class<T> clz, T obj) {
        synchronized (sCache) {
            sCache.put(clz, obj);
        }
    }
}
