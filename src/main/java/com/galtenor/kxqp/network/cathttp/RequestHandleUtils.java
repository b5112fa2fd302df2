package com.galtenor.kxqp.network.cathttp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Opens and configures the connection of a call: method, timeouts, caching and headers. A call
 * with a body gets its Content-Type and output enabled, so the caller writes the body before
 * connecting.
 */
public class RequestHandleUtils {

    public static HttpURLConnection mangeConfig(HttpCall call) throws IOException {
        Request request = call.request;
        CatHttpClient.Config config = call.config;
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setRequestMethod(request.method.name());
        connection.setConnectTimeout(config.connTimeOut);
        connection.setReadTimeout(config.readTimeOut);
        connection.setUseCaches(config.useCaches);
        if (request.body != null) {
            connection.setDoOutput(true);
            if (request.body.contentType() != null) {
                connection.setRequestProperty("Content-Type", request.body.contentType());
            }
        }
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }
}
