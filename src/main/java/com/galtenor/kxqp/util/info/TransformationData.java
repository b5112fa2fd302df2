package com.galtenor.kxqp.util.info;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encoding of request parameter values.
 */
public class TransformationData {

    public static String urlEncode(String value, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, charset);
    }

    /** UTF-8; null gives an empty string. */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
