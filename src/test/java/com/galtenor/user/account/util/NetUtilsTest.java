package com.galtenor.user.account.util;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import app.util.ServerUrls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.Crypto;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    @Test
    public void encryptedPostReachesTheStandInAndTheReplyDecodes() throws Exception {
        StandIn server = StandIn.start();
        String request = new JSONObject().put("pkgName", "com.mibelor.na").put("vc", 100).toString();

        String raw = NetUtils.post(ServerUrls.checkVersionUrl, request);

        StandIn.Req last = null; // its own request, among background ones of earlier tests
        for (StandIn.Req req : server.requests()) {
            if ((req.host + req.path).equals("api.vendor.example/boost/checkversion")) {
                last = req;
            }
        }
        assertNotEquals(request, last.text().trim());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) { // the plain request stays out of the log
            assertFalse(item.msg.contains(request));
        }
        JsonObject received = Crypto.requestJson(last).getAsJsonObject();
        assertEquals(100, received.get("vc").getAsInt());

        JSONObject reply = new JSONObject(com.galtenor.kxqp.gs.util.XorCipher.xorDecodeUtf8(raw, "utf-8"));
        assertEquals(1, reply.getInt("code"));
        assertEquals(200, reply.getJSONObject("data").getInt("vercode"));
    }
}
