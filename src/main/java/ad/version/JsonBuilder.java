/*
 * Wraps an org.json JSONObject with chained put calls that print exceptions instead of throwing
 * them. create leaves json null, so reset or parse must run before any put or toJsonString; parse
 * falls back to an empty object on invalid text.
 */
package ad.version;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
    public JSONObject json;

    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    public JsonBuilder putObject(String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonBuilder putString(String name, String value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public String toJsonString() {
        return json.toString();
    }

    public JsonBuilder reset() {
        json = new JSONObject();
        return this;
    }

    public JsonBuilder parse(String json) {
        try {
            this.json = new JSONObject(json);
        } catch (JSONException e) {
            this.json = new JSONObject();
        }
        return this;
    }
}
