package com.zero.support.core.api;

import c.f;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import okhttp3.ac;
import okhttp3.s;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数对象的原始转化器
 * 这个类实现了参数对象到{@link ac} 的转化
 */
public class HttpRequestConvertor implements RequestBodyConvertor<Object> {
    public static final HttpRequestConvertor INSTANCE = new HttpRequestConvertor();

    @Override
    public ac convert(ApiMeta meta, Type type, Object target) throws IOException {
        // A body that is already an ac is passed through untouched, and no conversion applies.
        if (target instanceof ac) {
            return (ac) target;
        }
        // A null meta means no form body.
        boolean formBody = meta != null && meta.formBody;
        ac ret = null;
        f buffer = new f();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.d(), StandardCharsets.UTF_8);
        String content;
        // These types are sent as their own text, so a null target becomes "null".
        if (type == String.class || type == JSONObject.class || type == JSONArray.class) {
            content = String.valueOf(target);
        } else {
            JsonWriter jsonWriter = Api.gson().newJsonWriter(writer);
            Api.gson().getAdapter(TypeToken.get(type)).write(jsonWriter, target);
            // Closing flushes the OutputStreamWriter into the buffer; reading the buffer before
            // this could give partial content.
            jsonWriter.close();
            content = buffer.q().a(StandardCharsets.UTF_8);
        }
        if (formBody) {
            try {
                // Only top-level keys become form fields. Nested values keep their JSON text, for
                // example {"a":1,"b":[2]} gives a=1 and b=[2].
                JSONObject object = new JSONObject(content);
                s.a_2 builder = new s.a_2();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    builder.b(key, String.valueOf(object.opt(key)));
                }
                ret = builder.a();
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
