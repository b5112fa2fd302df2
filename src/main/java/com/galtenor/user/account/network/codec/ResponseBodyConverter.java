/*
 * Reads the whole response body as a string and parses it with Gson's adapter; unlike requests,
 * responses are not decrypted here.
 */
package com.galtenor.user.account.network.codec;

import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private TypeAdapter<T> adapter;

    public ResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        String response = value.string();
        return adapter.fromJson(response);
    }
}
