package com.galtenor.user.account.interceptor;

import android.util.Base64;
import android.util.Log;

import com.galtenor.user.account.util.LogUtil;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.ad;
import okhttp3.w;

import org.json.JSONObject;

/**
 * Attaches the JSON given at construction to every request as a Base64 "device-user" value,
 * alongside a JSON content type.
 */
public class BasicParamInterceptor implements w {
    public static final String TAG = "BasicParamInterceptor";
    private JSONObject commenHeader;

    public BasicParamInterceptor(JSONObject jsonObject) {
        commenHeader = jsonObject;
    }

    @Override
    public ad intercept(w.a_2 chain) throws IOException, CloneNotSupportedException {
        ab request = chain.request();
        LogUtil.d(TAG, "intercept/jsonObject:" + commenHeader);
        // This is the Base64 of the UTF-8 JSON text. For example, {} becomes "e30=" plus the
        // trailing newline that Base64.DEFAULT appends.
        String basicHeader = Base64.encodeToString(commenHeader.toString().getBytes("UTF-8"), Base64.DEFAULT);
        ab.a_2 newBuilder = request.b()
                .b("Content-Type", "application/json")
                .b("device-user", basicHeader);
        Log.d(TAG, "intercept: basicHeader::" + basicHeader);
        return chain.proceed(newBuilder.b());
    }
}
