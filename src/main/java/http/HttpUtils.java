package http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /** An unopened connection to the request's address with the options' timeouts. */
    public static HttpURLConnection openConnection(HttpOptions options) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(options.request.url).openConnection();
        conn.setConnectTimeout(options.connectTimeout);
        conn.setReadTimeout(options.readTimeout);
        return conn;
    }
}
