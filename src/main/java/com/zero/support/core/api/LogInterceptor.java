package com.zero.support.core.api;

import android.util.Log;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.ac;
import okhttp3.ad;
import okhttp3.ae;
import okhttp3.s;
import okhttp3.u;
import okhttp3.w;
import okhttp3.x;

public class LogInterceptor implements w {
    public static final String TAG = "http";

    @Override
    public ad intercept(w.a_2 chain) throws IOException, CloneNotSupportedException {
        ab request = chain.request();
        Log.e(TAG, "begin ***************  ");
        printHead(request);
        long start = System.currentTimeMillis();
        ad response = chain.proceed(chain.request());
        Log.e(TAG, "receive response consume : " + (System.currentTimeMillis() - start));
        ad inspect = dumpResponse(response);
        Log.e(TAG, "end   ***************  ");
        return inspect;
    }

    /**
     * Returns null when the response has no body.
     */
    private ad dumpResponse(ad response) {
        ae body = response.k();
        if (body != null) {
            Log.e(TAG, "dumpResponse: " + response.h() + "  " + response.g());
            if (response.a()) {
                x contentType = body.contentType();
                Log.e(TAG, "response content-type: " + contentType);
                if (contentType != null) {
                    String contentSubtype = contentType.b();
                    // Only these textual kinds are read; other bodies are left unread and passed
                    // on unchanged.
                    if (contentSubtype != null && (contentSubtype.equals("json")
                            || contentSubtype.equals("x-www-form-urlencoded")
                            || contentSubtype.equals("xml")
                            || contentSubtype.equals("mock")
                            || contentSubtype.equals("html"))) {

                        // Reading the body consumes it, so the response is rebuilt below from the
                        // same string. Returning the original after this point would hand back a
                        // drained body.
                        String bodyStr = body.string();
                        Log.e(TAG, "dump response: " + bodyStr);
                        body.close();
                        return response.b().a(ae.create(body.contentType(), bodyStr)).b();
                    } else {
                        Log.e(TAG, "not support response ");
                    }
                } else {
                    Log.e(TAG, "not support response ");
                }
            }
        } else {
            return null;
        }
        return response;

    }

    /**
     * Logs the URL, every header pair in order, and the body if it is not empty.
     */
    private void printHead(ab request) {
        Log.e(TAG, "request url: " + request.d() + "  " + request.f().a());
        u head = request.f();
        for (int i = 0; i < head.a(); i++) {
            Log.e(TAG, "<head>  " + head.a(i) + ":" + head.b(i));
        }
        Log.e(TAG, "cache-control: " + request.c());
        ac body = request.g();
        if (body != null && body.contentLength() != 0) {
            Log.e(TAG, "content-type: " + body.contentType());
            Log.e(TAG, "content> ");
            // A Printer logs its own content; an s form body is logged field by field.
            if (body instanceof Printer) {
                ((Printer) body).print();
            } else if (body instanceof s) {
                s formBody = (s) body;
                for (int i = 0; i < formBody.a(); i++) {
                    Log.e(TAG, "<form> " + formBody.b(i) + ":" + formBody.d(i));
                }
            } else {
                Log.e(TAG, "not support dump");
            }
        } else {
            Log.e(TAG, "no request body");
        }
    }

    /**
     * True exactly for the body kinds that printHead can dump, Printer and s.
     */
    public boolean isSupport(ac body) {
        if (body instanceof s) {
            return true;
        }
        if (body instanceof Printer) {
            return true;
        }
        return false;
    }
}
