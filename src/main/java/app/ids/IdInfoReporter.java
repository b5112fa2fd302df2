package app.ids;

import org.json.JSONObject;

/**
 * Holds the latest device ids (did, uuid, ssid) the BI SDK reported, for the app to read.
 */
public class IdInfoReporter {
    private static volatile JSONObject latest;

    public static void report(JSONObject ids) {
        latest = ids;
    }

    public static JSONObject latest() {
        return latest;
    }
}
