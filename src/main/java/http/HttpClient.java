package http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A small blocking HTTP client over HttpURLConnection: one GET with the request's headers.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";

    private final int readTimeout;
    private final int connectTimeout;
    private final boolean log;
    private final StatsLogger request;

    private HttpClient(Builder builder) {
        readTimeout = builder.readTimeout;
        connectTimeout = builder.connectTimeout;
        log = builder.log;
        request = builder.request;
    }

    /**
     * Never throws: a failed connection gives code -1 and a null body.
     */
    public HttpResponse execute() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
            String text = out.toString("UTF-8");
            if (log) {
                Log.d(TAG, request.url + " -> " + code + " " + text);
            }
            return new HttpResponse(code, text);
        } catch (Exception e) {
            if (log) {
                Log.e(TAG, request.url + " failed: " + e);
            }
            return new HttpResponse(-1, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static class Builder {
        private int readTimeout = 15000;
        private int connectTimeout = 15000;
        private boolean log;
        private StatsLogger request;

        public Builder readTimeout(int millis) {
            readTimeout = millis;
            return this;
        }

        public Builder connectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public Builder enableLog() {
            log = true;
            return this;
        }

        public Builder request(StatsLogger request) {
            this.request = request;
            return this;
        }

        public HttpResponse execute() {
            return new HttpClient(this).execute();
        }
    }
}
