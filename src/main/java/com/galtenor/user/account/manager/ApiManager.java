/*
 * Single, lazily created manager that builds Retrofit ApiService instances. getApiServiceV1 makes
 * a new OkHttpClient with the given connect and read timeouts in milliseconds. It adds a
 * BasicParamInterceptor over an empty JSON object, so each request carries the JSON content type
 * and a device-user header made from that empty object. It then binds a Gson converter and the
 * base URL.
 */
package com.galtenor.user.account.manager;

import android.content.Context;
import android.util.LruCache;

import com.galtenor.user.account.api.ApiService;
import com.galtenor.user.account.interceptor.BasicParamInterceptor;
import com.galtenor.user.account.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class ApiManager {
    private final static String TAG = "ApiManager";
    private LruCache<String, ApiService> cacheMap;
    private Gson mGson;

    private ApiManager() {
        // The cache holds at most two entries, and the least recently used entry is evicted first.
        cacheMap = new LruCache<>(2);
        mGson = new Gson();
    }

    public static ApiManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class is loaded only on the first getInstance call, and the JVM runs its static
     * initializer once even when callers arrive at the same time.
     */
    static class InstanceHolder {
        private static final ApiManager instance = new ApiManager();
    }

    public ApiService getApiServiceV1(Context context, long timeout,
                                      long readTimeout, String baseUrl) {
        JSONObject jsonObject = new JSONObject();
        LogUtil.d(TAG, "getApiServiceV1/jsonObject:" + jsonObject);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(new BasicParamInterceptor(jsonObject))
                .build();
        // A new client and Retrofit are built on every call. Retrofit rejects a baseUrl whose path
        // does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .client(client)
                .build()
                .create(ApiService.class);
    }
}
