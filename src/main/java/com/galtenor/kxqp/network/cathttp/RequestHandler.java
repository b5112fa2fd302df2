package com.galtenor.kxqp.network.cathttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Runs a call over HttpURLConnection: writes the body, then reads the status and the whole body
 * (the error stream for error statuses).
 */
public class RequestHandler implements IRequestHandler {

    @Override
    public Response handlerRequest(HttpCall call) throws IOException {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = RequestHandleUtils.mangeConfig(call);
        try {
            if (call.request.body != null) {
                try (OutputStream out = connection.getOutputStream()) {
                    call.request.body.writeTo(out);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] content = null;
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = stream.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                    content = bytes.toByteArray();
                }
            }
            Logger.d(Logger.TAG_RESPONSE_INFO, call.request + " -> " + code);
            return new Response.Builder().code(code).message(connection.getResponseMessage())
                    .body(new ResponseBody(content)).build();
        } finally {
            Logger.time(start);
            connection.disconnect();
        }
    }
}
