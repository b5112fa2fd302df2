package com.galtenor.user.account.factory;

import com.galtenor.user.account.converter.LogConverter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import d.d_2;
import d.l;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ae;

/**
 * Only the response side is overridden, wrapping the Gson adapter in LogConverter. Request
 * conversion keeps the base class behavior.
 */
public class LogBodyConverterFactory extends d_2.a_2 {
    private final Gson mGson;

    public LogBodyConverterFactory(Gson gson) {
        this.mGson = gson;

    }


    @Override
    public d_2<ae, ?> responseBodyConverter(Type type, Annotation[] annotations, l retrofit) {
        TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(type));
        return new LogConverter<>(adapter);
    }
}
