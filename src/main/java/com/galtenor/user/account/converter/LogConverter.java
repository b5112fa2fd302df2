/*
 * Retrofit response converter that reads the body as plain text, logs it through LogUtil, and
 * parses it with the Gson TypeAdapter, with no decryption.
 */
package com.galtenor.user.account.converter;

import com.galtenor.user.account.util.LogUtil;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.MalformedJsonException;

import retrofit2.Converter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

public class LogConverter<T> implements Converter<ResponseBody, T> {
    public static final String KEY = "RESPONSE_KEY_PLACEHOLDER";

    private static final String TAG = "LogConverter";
    private TypeAdapter<T> adapter;

    public LogConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        //只是显示获取到的数据字符串
        String responseString = value.string();
        // The body is read once into responseString and reused for parsing, since the stream
        // cannot be read twice.
        LogUtil.d(TAG, "responseString:"+responseString);
        return adapter.fromJson(responseString);
    }
}
