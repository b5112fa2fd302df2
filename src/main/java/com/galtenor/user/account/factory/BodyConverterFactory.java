/*
 * Supplies Retrofit with converters built on Gson type adapters for the declared body type.
 * Responses go through DecryptConverter and requests through RequestBodyConverter, and all of them
 * share this factory's Gson and JSONObject.
 */
package com.galtenor.user.account.factory;

import com.galtenor.user.account.converter.DecryptConverter;
import com.galtenor.user.account.converter.RequestBodyConverter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class BodyConverterFactory extends Converter.Factory {

    private final Gson mGson;
    /**
     * The same JSONObject instance is handed to every request converter this factory creates.
     */
    private final JSONObject commonBody;


    public BodyConverterFactory(Gson gson,JSONObject json) {
        this.mGson = gson;
        this.commonBody = json;
    }


    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning a converter for every type means that any factory added after this one is
        // never asked.
        TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(type));
        return new DecryptConverter<>(adapter);
    }
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter<>(adapter, commonBody);
    }
}
