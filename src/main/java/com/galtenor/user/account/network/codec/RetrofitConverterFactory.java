/*
 * Retrofit converter factory that uses one Gson instance for both directions: request bodies go
 * through JsonBodyConverter, which merges the shared extra params and encrypts, and response
 * bodies go through the plain ResponseBodyConverter.
 */
package com.galtenor.user.account.network.codec;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class RetrofitConverterFactory extends Converter.Factory {

    private final Gson gson;

    private final JSONObject extraParams;

    public RetrofitConverterFactory(Gson gson, JSONObject extraParams) {
        this.gson = gson;
        this.extraParams = extraParams;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Both methods return a converter for every type and never null, so Retrofit never falls
        // through to a later factory for bodies.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResponseBodyConverter<>(adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonBodyConverter<>(adapter, extraParams);
    }
}
