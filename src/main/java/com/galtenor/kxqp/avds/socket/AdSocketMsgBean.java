package com.galtenor.kxqp.avds.socket;

import com.galtenor.kxqp.avds.util.GzipUtil;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * One frame that the ad socket's server sent: its JSON header, whose "op" names the message, and
 * its body, gzipped JSON.
 */
public class AdSocketMsgBean {
    public String op;
    private JSONObject headerDataJson;
    private JSONObject bodyDataJson;

    /**
     * Returns null for a header that is not JSON with an "op".
     */
    public static AdSocketMsgBean builder(byte[] headerArr, byte[] bodyDataArr) throws Exception {
        JSONObject header = new JSONObject(new String(headerArr, StandardCharsets.UTF_8));
        if (!header.has("op")) {
            return null;
        }
        AdSocketMsgBean bean = new AdSocketMsgBean();
        bean.headerDataJson = header;
        bean.op = header.optString("op");
        if (bodyDataArr != null && bodyDataArr.length > 0) {
            bean.bodyDataJson = new JSONObject(GzipUtil.ungzip(bodyDataArr));
        }
        return bean;
    }

    public JSONObject getHeaderDataJson() {
        return headerDataJson;
    }

    public JSONObject getBodyDataJson() {
        return bodyDataJson;
    }

    @Override
    public String toString() {
        return "AdSocketMsgBean{op='" + op + "', header=" + headerDataJson + ", body=" + bodyDataJson + '}';
    }
}
