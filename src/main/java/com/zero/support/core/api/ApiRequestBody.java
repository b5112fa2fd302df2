/*
 * RequestBody that passes the content type and bytes through to an optional inner body while
 * keeping the value the converter started from, so that ApiInterceptor can inspect it. With a null
 * inner body it reports no content type and writes nothing.
 */
package com.zero.support.core.api;

import android.util.Log;

import java.io.IOException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okio.BufferedSink;

import okhttp3.RequestBody;
import okhttp3.FormBody;
import okhttp3.MediaType;

public class ApiRequestBody extends RequestBody implements Printer {
    @Nullable
    private final RequestBody body;
    /**
     * The original body argument, e.g. an Interceptor or ResponseBodyConvertor instance, that
     * ApiInterceptor checks.
     */
    private final Object value;

    public ApiRequestBody(@Nullable RequestBody body, Object value) {
        this.body = body;
        this.value = value;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return body != null ? body.contentType() : null;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        if (body != null) {
            body.writeTo(sink);
        }
    }

    @Override
    public void print() {
        // Nested printers print themselves, FormBody bodies are logged entry by entry, and any other body
        // only logs that dumping is unsupported.
        if (body instanceof Printer) {
            ((Printer) body).print();
        } else if (body instanceof FormBody) {
            FormBody formBody = (FormBody) body;
            for (int i = 0; i < formBody.size(); i++) {
                Log.e("http", "form: " + formBody.name(i) + ":" + formBody.value(i));
            }
        } else {
            Log.e("http", "not support dump");
        }
    }
}
