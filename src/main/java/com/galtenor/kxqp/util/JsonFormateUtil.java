package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text of a statistics event, one element after the other.
 */
public class JsonFormateUtil {

    private final JSONObject json = new JSONObject();

    public static JsonFormateUtil getInstance() {
        return new JsonFormateUtil();
    }

    /** A fresh builder. */
    public JsonFormateUtil builder() {
        return new JsonFormateUtil();
    }

    public JsonFormateUtil addElements(String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public String build() {
        return json.toString();
    }
}
