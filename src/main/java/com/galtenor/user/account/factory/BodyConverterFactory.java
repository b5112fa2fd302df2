package com.galtenor.user.account.factory;

import com.galtenor.user.account.converter.DecryptConverter;
import com.galtenor.user.account.converter.RequestBodyConverter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import d.d_2;
import d.l;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ac;
import okhttp3.ae;

import org.json.JSONObject;

/**
 * Responses go through DecryptConverter and requests through RequestBodyConverter, both built on
 * the Gson adapter for the declared type. Every request converter gets the same commonBody.
 */
public class BodyConverterFactory extends d_2.a_2 {

    private final Gson mGson;
    private final JSONObject commonBody;


    public BodyConverterFactory(Gson gson,JSONObject json) {
        this.mGson = gson;
        this.commonBody = json;
    }


    @Override
    public d_2<ae, ?> responseBodyConverter(Type type, Annotation[] annotations, l retrofit) {
        TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(type));
        return new DecryptConverter<>(adapter);
    }
    @Override
    public d_2<?, ac> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, l retrofit) {
        TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter<>(adapter, commonBody);
    }
}
