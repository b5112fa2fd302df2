package com.zero.support.core.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.g;

import okhttp3.ac;
import okhttp3.s;
import okhttp3.x;

/**
 * Carries the original argument alongside the converted body for interceptors. A null body writes
 * nothing and reports no content type.
 */
public class ApiRequestBody extends ac implements Printer {
    @Nullable
    private final ac body;
    private final Object value;

    public ApiRequestBody(@Nullable ac body, Object value) {
        this.body = body;
        this.value = value;
    }

    @Nullable
    @Override
    public x contentType() {
        return body != null ? body.contentType() : null;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public void writeTo(@NonNull g sink) {
        if (body != null) {
            body.writeTo(sink);
        }
    }

    @Override
    public void print() {
        // Nested printers print themselves, s bodies are logged entry by entry, and any other body
        // only logs that dumping is unsupported.
        if (body instanceof Printer) {
            ((Printer) body).print();
        } else if (body instanceof s) {
            s formBody = (s) body;
            for (int i = 0; i < formBody.a(); i++) {
                Log.e("http", "form: " + formBody.b(i) + ":" + formBody.d(i));
            }
        } else {
            Log.e("http", "not support dump");
        }
    }
}
