package com.zero.support.core.api;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Interceptor;

import org.json.JSONObject;

import com.google.gson.JsonObject;

/**
 * When the body is an FormBody, replaces it with a JSON body built from the recorded field and field-map
 * parameters.
 */
public class ApiJSONInterceptor implements Interceptor {
    public static final ApiJSONInterceptor INSTANCE = new ApiJSONInterceptor();

    @Override
    public Response intercept(Chain chain) throws IOException {
        RequestBody body = chain.request().body();
        ApiMeta meta = Mock.apiMeta();
        if (body instanceof FormBody) {
            JsonObject jsonBody = new JsonObject();
            for (ApiMeta.ParamMeta paramMeta : meta.paramMetas.values()) {
                // Null parameters and null map entries are skipped. Each value is serialized on
                // its own by Api.gson() into the tree, so a string stays a string and 1 a number.
                if (paramMeta.getValue() == null) {
                    continue;
                }
                if (paramMeta.isFieldMap()) {
                    for (Map.Entry<String, Object> entry:((Map<String,Object>)paramMeta.getValue()).entrySet()) {
                        if (entry.getValue() == null) {
                            continue;
                        }
                        jsonBody.add(entry.getKey(), Api.gson().toJsonTree(entry.getValue()));
                    }
                } else if (paramMeta.isField()) {
                    jsonBody.add(paramMeta.field.value(), Api.gson().toJsonTree(paramMeta.getValue()));
                }
            }
            // Reuses the request body converter with type JSONObject, which sends the object's
            // JSON text; the convertor is chosen again from Mock.apiMeta().
            RequestBody jsonRequest = new ApiConverterFactory.InternalRequestBodyConverter<>(JSONObject.class).convert(jsonBody);
            Request request = chain.request().newBuilder().method(chain.request().method(), jsonRequest).build();
            return chain.proceed(request);
        }
        return chain.proceed(chain.request());
    }
}
