/*
 * OkHttp interceptor that logs each exchange at error level under the "http" tag: request URL,
 * headers, cache control and body, the round-trip time in milliseconds, then the status and, for
 * textual responses, the full response body. Because reading a response body consumes it,
 * dumpResponse hands back a rebuilt response whose body holds the text it read, and that rebuilt
 * response is what the chain receives.
 */
package com.zero.support.core.api;

import android.util.Log;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;

public class LogInterceptor implements Interceptor {
    public static final String TAG = "http";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Log.e(TAG, "begin ***************  ");
        printHead(request);
        long start = System.currentTimeMillis();
        // The measured time covers only downstream interceptors and the network, not the logging
        // above.
        Response response = chain.proceed(chain.request());
        Log.e(TAG, "receive response consume : " + (System.currentTimeMillis() - start));
        Response inspect = dumpResponse(response);
        Log.e(TAG, "end   ***************  ");
        return inspect;
    }

    private Response dumpResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body != null) {
            Log.e(TAG, "dumpResponse: " + response.code() + "  " + response.message());
            // Unsuccessful responses log only their status line; their body is left unread.
            if (response.isSuccessful()) {
                MediaType contentType = body.contentType();
                Log.e(TAG, "response content-type: " + contentType);
                if (contentType != null) {
                    String contentSubtype = contentType.subtype();
                    // Only these textual subtypes are read, so "application/json" or the mock type
                    // is dumped while "image/png" is logged as unsupported and returned untouched.
                    if (contentSubtype != null && (contentSubtype.equals("json")
                            || contentSubtype.equals("x-www-form-urlencoded")
                            || contentSubtype.equals("xml")
                            || contentSubtype.equals("mock")
                            || contentSubtype.equals("html"))) {

                        String bodyStr = body.string();
                        Log.e(TAG, "dump response: " + bodyStr);
                        body.close();
                        // The original body was consumed and closed above, so a fresh body with
                        // the same content type and the logged text replaces it; returning the old
                        // response would hand callers a stream that is already read and closed.
                        return response.newBuilder().body(ResponseBody.create(body.contentType(), bodyStr)).build();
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

    private void printHead(Request request) {
        Log.e(TAG, "request url: " + request.url() + "  " + request.headers().size());
        Headers head = request.headers();
        for (int i = 0; i < head.size(); i++) {
            Log.e(TAG, "<head>  " + head.name(i) + ":" + head.value(i));
        }
        Log.e(TAG, "cache-control: " + request.cacheControl());
        RequestBody body = request.body();
        long contentLength = 0;
        if (body != null) {
            try {
                // An IOException is recorded as -1, which like an unknown length is nonzero, so
                // the body is still dumped; only a length of exactly 0, such as an empty
                // StringRequestBody, counts as no body.
                contentLength = body.contentLength();
            } catch (IOException e) {
                contentLength = -1;
            }
        }
        if (body != null && contentLength != 0) {
            Log.e(TAG, "content-type: " + body.contentType());
            Log.e(TAG, "content> ");
            // A Printer logs its own content; an FormBody form body is logged field by field.
            if (body instanceof Printer) {
                ((Printer) body).print();
            } else if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                for (int i = 0; i < formBody.size(); i++) {
                    Log.e(TAG, "<form> " + formBody.name(i) + ":" + formBody.value(i));
                }
            } else {
                Log.e(TAG, "not support dump");
            }
        } else {
            Log.e(TAG, "no request body");
        }
    }

    /**
     * True exactly for the body kinds that printHead can dump, Printer and FormBody.
     */
    public boolean isSupport(RequestBody body) {
        if (body instanceof FormBody) {
            return true;
        }
        if (body instanceof Printer) {
            return true;
        }
        return false;
    }
}
