/*
 * Turns a request object into an encrypted request body: Gson's type adapter serializes it, the
 * extra params are merged in, and AesEncryptor encrypts the JSON and Base64-encodes it.
 */
package com.galtenor.user.account.network.codec;

import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class JsonBodyConverter<T> implements Converter<Object, RequestBody> {

    private JSONObject extraParams;

    private TypeAdapter<T> adapter;

    public JsonBodyConverter(TypeAdapter<T> adapter, JSONObject extraParams) {
        this.adapter = adapter;
        this.extraParams = extraParams;
    }

    @Override
    public RequestBody convert(Object value) throws IOException {
        // Unchecked cast; RetrofitConverterFactory builds this converter with an adapter for the
        // body's declared type, so Retrofit passes values of that type.
        return toRequestBody((T) value);
    }

    public RequestBody toRequestBody(T value) throws IOException {
        String string = adapter.toJson(value);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(string);
            Iterator<String> iterator = extraParams.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Extra params overwrite any same-named key from the serialized object.
                jsonObject.put(key, extraParams.opt(key));
            }
            string = jsonObject.toString();
        } catch (JSONException e) {
            // If the JSON is not an object, such as an array or a bare number, the trace is
            // printed and the unmerged string is encrypted as is.
            e.printStackTrace();
        }
        String result = AesEncryptor.encryptString(string);
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), result);
    }
}
