/*
 * Reads the whole body as text and maps it onto a task Response using the code/message/data
 * envelope, unwrapping data into the wanted type with the shared Gson.
 */
package com.zero.support.core.api;

import com.google.gson.reflect.TypeToken;
import com.zero.support.core.task.Response;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析基本返回
 * 约定返回的数据为
 * {
 * "code":0,
 * "message":"",
 * "data":"",
 * }
 * 需要使用 {@link HttpResponseConvertor} 需要遵守这个约定
 * 如果服务端的约定不是这个，那么请基于{@link ResponseBodyConvertor} 自定义转化器
 */
public class HttpResponseConvertor implements ResponseBodyConvertor {
    public static final HttpResponseConvertor INSTANCE = new HttpResponseConvertor();

    @Override
    public Response convert(ApiMeta apiMeta, Type wantedType, ResponseBody originResponseBody) throws IOException {
        String raw = originResponseBody.string();
        // RawString callers get the text untouched, before any JSON parsing.
        if (RawString.class == wantedType) {
            return Response.success(new RawString(raw));
        }
        JSONObject rspObject;
        try {
            rspObject = new JSONObject(raw);
        } catch (JSONException e) {
            // Non-JSON text is still accepted when a plain String was asked for.
            if (wantedType == String.class) {
                return Response.success(raw);
            }
            throw new IOException("expect json but occur " + e + "  " + raw);
        }
        int code = -1;
        String message = null;
        String data = raw;
        // Without a "code" key the whole object is treated as data with code -1, so {"id":1}
        // becomes an error carrying the parsed value; "message" is preferred over "msg".
        if (rspObject.has("code")) {
            code = rspObject.optInt("code", -1);
            if (rspObject.has("message")) {
                message = rspObject.optString("message", null);
            } else if (rspObject.has("msg")) {
                message = rspObject.optString("msg", null);
            }
            Object dataObject = rspObject.opt("data");
            data = dataObject == null ? null : dataObject.toString();
        }
        // Code 0 is the agreed success; any other code, -1 included, is an error.
        if (wantedType == String.class || data == null) {
            return code == 0 ? Response.success(data) : Response.error(code, message, data);
        } else {
            // For {"code":0,"data":{"id":1}} this parses {"id":1} into the wanted type and returns
            // it as success.
            Object value = Api.gson().getAdapter(TypeToken.get(wantedType)).fromJson(data);
            return code == 0 ? Response.success(value) : Response.error(code, message, value);
        }
    }
}
