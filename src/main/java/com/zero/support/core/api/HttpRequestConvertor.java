/*
 * Turns a call's parameter object into an OkHttp request body. Strings and org.json objects are
 * used as their text, and other types are serialized to JSON with the shared Gson. When the call's
 * meta asks for a form body, that JSON's top-level fields become form fields; otherwise, including
 * when meta is null, the text is sent as a JSON string body.
 */
package com.zero.support.core.api;

import okio.Buffer;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import okhttp3.RequestBody;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数对象的原始转化器
 * 这个类实现了参数对象到{@link RequestBody} 的转化
 */
public class HttpRequestConvertor implements RequestBodyConvertor<Object> {
    public static final HttpRequestConvertor INSTANCE = new HttpRequestConvertor();

    @Override
    public RequestBody convert(ApiMeta meta, Type type, Object target) throws IOException {
        // A body that is already an RequestBody is passed through untouched, and no conversion applies.
        if (target instanceof RequestBody) {
            return (RequestBody) target;
        }
        boolean formBody = meta != null && meta.formBody;
        RequestBody ret = null;
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), StandardCharsets.UTF_8);
        String content;
        if (type == String.class || type == JSONObject.class || type == JSONArray.class) {
            content = String.valueOf(target);
        } else {
            JsonWriter jsonWriter = Api.gson().newJsonWriter(writer);
            Api.gson().getAdapter(TypeToken.get(type)).write(jsonWriter, target);
            // Closing the writer flushes the OutputStreamWriter into the buffer, so the read below
            // sees every byte and not just what the writer had already passed on.
            jsonWriter.close();
            content = buffer.readByteString().string(StandardCharsets.UTF_8);
        }
        if (formBody) {
            try {
                // Each top-level value is sent as its string form, so {"a":1,"b":{"c":2}} becomes
                // a=1 and b={"c":2}; text that is not a JSON object, such as an array, is logged
                // and falls through to the string body.
                JSONObject object = new JSONObject(content);
                FormBody.Builder builder = new FormBody.Builder();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    builder.add(key, String.valueOf(object.opt(key)));
                }
                ret = builder.build();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (ret != null) {
            return ret;
        } else {
            return new StringRequestBody(content);
        }
    }
}
