/*
 * Retrofit request converter that serializes the value with Gson and merges shared fields from
 * commonBody into it. It then AES-encrypts the JSON to Base64 and sends that text as the body with
 * a JSON media type.
 */
package com.galtenor.user.account.converter;

import android.util.Log;

import com.galtenor.user.account.util.AES;
import com.google.gson.TypeAdapter;

import retrofit2.Converter;

import java.util.Iterator;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBodyConverter<T> implements Converter<T, RequestBody> {

    private static final String TAG = "RequestBodyConverter ac";
    private TypeAdapter<T> adapter;
    private JSONObject commonBody;

    public RequestBodyConverter(TypeAdapter<T> adapter, JSONObject commonBody) {
        this.adapter = adapter;
        this.commonBody = commonBody;
    }

    @Override
    public RequestBody convert(T value) {
        final String request = adapter.toJson(value);
        String newRequest;
        try {
            JSONObject jsonObject = new JSONObject(request);
            Iterator<String> iterator = commonBody.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                // Common fields overwrite same-named fields from the value: {"a":1} merged with
                // {"a":2,"b":3} becomes {"a":2,"b":3}.
                jsonObject.put(key, commonBody.opt(key));
            }
            newRequest = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If the serialized value is not a JSON object, it is sent unchanged, without the
            // common fields.
            newRequest = request;
        }
        //加密
        String encryptRequest = AES.encryptToBase64(newRequest);
        Log.i(TAG, "RequestBodyConverter/convert() : " + "request length = 【" + request.length()
                + "】, newRequest length = 【" + newRequest.length()
                + "】, encryptRequest = 【" + encryptRequest + "】");
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), encryptRequest);
    }
}
