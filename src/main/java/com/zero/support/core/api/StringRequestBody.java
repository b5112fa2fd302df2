/*
 * Request body holding a string encoded once to UTF-8 bytes, always labelled as JSON whatever the
 * text, and able to log itself for LogInterceptor.
 */
package com.zero.support.core.api;

import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import okio.BufferedSink;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.RequestBody;
import okhttp3.MediaType;

public class StringRequestBody extends RequestBody implements Printer {
    private final byte[] content;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public StringRequestBody(String content) {
        this.content = content.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public MediaType contentType() {
        return Mock.JSON_TYPE;
    }

    @Override
    public long contentLength() {
        // Counts bytes, not characters: "é" gives 2, so the length matches what writeTo sends.
        return content.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content, 0, content.length);
    }

    public byte[] getContent() {
        return content;
    }


    @Override
    public void print() {
        Log.e(LogInterceptor.TAG, new String(content));
    }
}
