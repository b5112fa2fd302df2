package com.galtenor.kxqp.network.cathttp;

import java.util.Map;

/**
 * URL helpers.
 */
public class Util {

    /** The url with the parameters appended as a query, values as given (already encoded). */
    public static String splitUrl(String url, Map<?, ?> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return sb.substring(0, sb.length() - 1);
    }
}
