/*
 * Builds Retrofit ApiService instances through a process-wide singleton. Each call to either
 * create method builds a fresh OkHttp client with the given millisecond timeouts, an optional
 * logging interceptor and a BasicParamInterceptor bound to the context, then a Retrofit instance
 * on the given base URL. The two methods differ in what the interceptor receives and in body
 * conversion: one uses plain Gson JSON, the other the encrypting converter factory with the shared
 * Gson instance. Neither method caches its result, so callers that want to reuse a service must
 * keep it themselves.
 */
package com.galtenor.user.account.network;

import android.content.Context;
import android.util.LruCache;

import com.galtenor.user.account.api.ApiService;
import com.galtenor.user.account.interceptor.BasicParamInterceptor;
import com.galtenor.user.account.interceptor.LoggingInterceptor;
import com.galtenor.user.account.network.codec.RetrofitConverterFactory;
import com.galtenor.user.account.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {

    private LruCache<String, ApiService> serviceCache;

    private ApiManager() {
        serviceCache = new LruCache<>(2);
    }

    /**
     * The holder class is initialized only when getInstance first touches it, so the JVM creates
     * the single instance lazily without explicit locking.
     */
    static class SingletonHolder {
        private static final ApiManager instance = new ApiManager();
    }

    public static ApiManager getInstance() {
        return SingletonHolder.instance;
    }

    private Gson gson = new Gson();

    public ApiService createApiService(Context context, long connectTimeout,
                                       long writeTimeout, String url) {

        JSONObject jsonObject = new JSONObject();

        Logger.logDebug("ApiManager", "getApiService/jsonObject:" + jsonObject);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Interceptors run in the order they are added, so when logging is on it sees each request
        // before BasicParamInterceptor handles it.
        if (Logger.enabled) {
            clientBuilder.addInterceptor(new LoggingInterceptor());
        }
        OkHttpClient client = clientBuilder
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(new BasicParamInterceptor(context))
                .build();

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .client(client);

        Retrofit retrofit = builder.build();
        return retrofit.create(ApiService.class);
    }

    public ApiService createApiServiceWithParams(Context context, long connectTimeout,
                                                 long writeTimeout, JSONObject params, String url) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        if (Logger.enabled) {
            clientBuilder.addInterceptor(new LoggingInterceptor());
        }
        OkHttpClient client = clientBuilder
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(new BasicParamInterceptor(context, params))
                .build();

        // Request bodies go through JsonBodyConverter with no extra keys to merge, so they become
        // encrypted Base64 text, while responses are read as plain JSON.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(new RetrofitConverterFactory(gson, new JSONObject()))
                .client(client);

        Retrofit retrofit = builder.build();
        return retrofit.create(ApiService.class);
    }
}
