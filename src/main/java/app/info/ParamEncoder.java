package app.info;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ParamEncoder {

    public static String encodeValue(String value) throws UnsupportedEncodingException {
        return urlEncode(value, "UTF-8");
    }

    public static String urlEncode(String value, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, charset);
    }
}
