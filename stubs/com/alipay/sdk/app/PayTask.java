/*
 * Stand-in for the Alipay SDK's payment task (a billing service; only the members the app calls).
 * Alipay's cashier is not here: every payment answers unpaid, resultStatus 6001 (the user left the
 * cashier without paying), with the order it was given.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The cashier's answer to every order. */
    static String answer = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays the order; blocks until the cashier answers, so it is called off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer);
        result.put("result", "");
        return result;
    }
}
