package app.http;

import java.util.Map;

public class UrlUtil {

    /** The url with the parameters (their values already encoded) added to its query. */
    public static String appendParams(String url, Map<?, ?> params) {
        StringBuilder sb = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<?, ?> e : params.entrySet()) {
            sb.append(separator).append(e.getKey()).append('=').append(e.getValue());
            separator = '&';
        }
        return sb.toString();
    }
}
