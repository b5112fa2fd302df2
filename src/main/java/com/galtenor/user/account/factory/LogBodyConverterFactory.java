/*
 * Builds Gson-backed LogConverter instances for response bodies only; requests go to other
 * factories because the inherited requestBodyConverter returns null.
 */
package com.galtenor.user.account.factory;

import com.galtenor.user.account.converter.LogConverter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public class LogBodyConverterFactory extends Converter.Factory {
    private final Gson mGson;

    public LogBodyConverterFactory(Gson gson) {
        this.mGson = gson;

    }


    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Any response type is accepted, so factories added after this one never see responses.
        TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(type));
        return new LogConverter<>(adapter);
    }
}
