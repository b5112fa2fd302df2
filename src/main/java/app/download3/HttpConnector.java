/*
 * Opens HTTP connections for downloads through the HttpUtils helper, applying timeouts, an
 * optional method and an optional Range header. openConnectionDefault and openConnection both lead
 * into createConnection. It returns a connection that is already connected unless output was
 * enabled.
 */
package app.download3;

import android.content.Context;
import android.text.TextUtils;

import http.HttpOptions;
import http.HttpRequest;
import http.HttpUtils;

import java.net.HttpURLConnection;

public class HttpConnector {


    public HttpConnector() {
    }

    /**
     * Passes no Context.
     */
    public HttpURLConnection openConnection(String url, String method, int connectTimeout, int
            readTimeout, String range) throws Exception {
        return this.createConnection(url, method, connectTimeout, readTimeout, range, null);
    }

    public HttpURLConnection createConnection(String url, String method, int connectTimeout, int
            readTimeout, String range, Context context) throws Exception {

        HttpRequest request = new HttpRequest.Builder().url(url).build();

        HttpOptions option = new HttpOptions.
                Builder()
                .readTimeout(readTimeout)
                .connectTimeout(connectTimeout)
                .applyDefaults()
                .build(request);
        HttpURLConnection conn = HttpUtils.openConnection(option);

        if (!TextUtils.isEmpty(method)) {
            conn.setRequestMethod(method);
        }

        // Identity encoding stops the server from compressing the body, so Content-Length and
        // Range offsets count the file's own bytes.
        conn.setRequestProperty("Accept-Encoding", "identity");

        if (!TextUtils.isEmpty(range)) {
            conn.setRequestProperty("Range", range);
        }

        // Connecting is skipped when output is enabled, leaving the caller to write a request body
        // first.
        if (!conn.getDoOutput()) {
            conn.connect();
        }

        return conn;

    }

    /**
     * Uses 30000 ms for both the connect and the read timeout.
     */
    public HttpURLConnection openConnectionDefault(String url, String method, String range)
            throws Exception {
        return this.openConnection(url, method, 30000, 30000, range);
    }
}
