package app.report;

import org.json.JSONException;
import org.json.JSONObject;

import app.stats3.BiLoader;

/**
 * Reports the install channel (main and sub channel) once the user has agreed to the privacy
 * terms.
 */
public final class ChannelReporter {

    private ChannelReporter() {
    }

    public static void reportChannel(String channel) {
        try {
            BiLoader.reportBiEvent("channel_report", new JSONObject().put("channel", channel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
