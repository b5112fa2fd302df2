/*
 * Adds two headers to every request that passes through OkHttp: a JSON content type, and a
 * "device-user" header that carries a JSON object of parameters. The object is fixed at
 * construction. It is given directly, or built from RequestParams for the device, or is that base
 * set merged with keys from the caller. intercept reads the object on each call, encodes it and
 * passes the rebuilt request on down the chain.
 */
package com.galtenor.user.account.interceptor;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.galtenor.user.account.util.LogUtil;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import org.json.JSONObject;

import app.callback2.RequestParams;

public class BasicParamInterceptor implements Interceptor {
    public static final String TAG = "BasicParamInterceptor";
    /**
     * Every request through this interceptor reads this object, and only the merging constructor
     * changes it after it is assigned.
     */
    private JSONObject commenHeader;

    public BasicParamInterceptor(JSONObject jsonObject) {
        commenHeader = jsonObject;
    }

    /** The device's base parameters (app.callback2.RequestParams). */
    public BasicParamInterceptor(Context context) {
        this(new RequestParams(context).json);
    }

    /** The base parameters with the given ones added. */
    public BasicParamInterceptor(Context context, JSONObject params) {
        this(context);
        // Keys from params replace base keys of the same name, because put overwrites. A key that
        // put rejects is printed and skipped, and the remaining keys still merge.
        java.util.Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                commenHeader.put(key, params.opt(key));
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        LogUtil.d(TAG, "intercept/jsonObject:" + commenHeader);
        // This is the Base64 of the UTF-8 JSON text on one line (a header value holds no line
        // break). For example, {} becomes "e30=".
        String basicHeader = Base64.encodeToString(commenHeader.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        // header replaces any existing value of the same name instead of adding a second one, so a
        // Content-Type set earlier on the request is overwritten.
        Request.Builder newBuilder = request.newBuilder()
                .header("Content-Type", "application/json")
                .header("device-user", basicHeader);
        Log.d(TAG, "intercept: basicHeader::" + basicHeader);
        return chain.proceed(newBuilder.build());
    }
}
