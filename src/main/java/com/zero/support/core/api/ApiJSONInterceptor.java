package com.zero.support.core.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ab;
import okhttp3.ac;
import okhttp3.ad;
import okhttp3.s;
import okhttp3.w;

import org.json.JSONObject;

/**
 * When the body is an s, replaces it with a JSON body built from the recorded field and field-map
 * parameters.
 */
public class ApiJSONInterceptor implements w {
    public static final ApiJSONInterceptor INSTANCE = new ApiJSONInterceptor();

    @Override
    public ad intercept(a_2 chain) throws IOException, CloneNotSupportedException {
        ac body = chain.request().g();
        ApiMeta meta = Mock.apiMeta();
        if (body instanceof s) {
            Map<String, String> jsonBody = new HashMap<>(meta.paramMetas.size());
            for (ApiMeta.ParamMeta paramMeta : meta.paramMetas.values()) {
                // Null parameters and null map entries are skipped. Each value is serialized on
                // its own by Api.gson(), so the string a is stored as "a" including the quotes.
                if (paramMeta.getValue() == null) {
                    continue;
                }
                if (paramMeta.isFieldMap()) {
                    for (Map.Entry<String, Object> entry:((Map<String,Object>)paramMeta.getValue()).entrySet()) {
                        if (entry.getValue() == null) {
                            continue;
                        }
                        jsonBody.put(entry.getKey(), Api.gson().toJson(entry.getValue()));
                    }
                } else if (paramMeta.isField()) {
                    jsonBody.put(paramMeta.field.a(), Api.gson().toJson(paramMeta.getValue()));
                }
            }
            // Reuses the request body converter with type JSONObject, so the convertor is chosen
            // again from Mock.apiMeta().
            ac jsonRequest = new ApiConverterFactory.InternalRequestBodyConverter<>(JSONObject.class).convert(jsonBody);
            ab request = chain.request().b().a(jsonRequest).b();
            return chain.proceed(request);
        }
        return chain.proceed(chain.request());
    }
}
