/*
 * Asks the server for the anti-addiction switch and stores the answer in the "sp_config"
 * preferences. It posts an empty body to the switch URL and takes the boolean "data" field of the
 * JSON response.
 */
package com.galtenor.kxqp.ui;

import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.SpUtils;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.NetworkUtils;
import app.util.ServerUrls;

public class AntiAddictionSwitchTask implements Runnable {
    public final MainActivity mainActivity;

    public AntiAddictionSwitchTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        String url = ServerUrls.antiAddictionSwitchUrl;
        String param = "";
        String response = NetworkUtils.postPlain(url, param);
        Logger.d("MainActivity", "run: response:" + response);
        // A null or empty response leaves the stored switch unchanged, and malformed JSON is only
        // printed.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject data = new JSONObject(response);
                // optBoolean gives false when "data" is missing or is not a boolean, so such a
                // response turns the switch off.
                SpUtils.getInstance(mainActivity.context, "sp_config").putBoolean("sp_key_anti_addiction_system_switch", data.optBoolean("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
