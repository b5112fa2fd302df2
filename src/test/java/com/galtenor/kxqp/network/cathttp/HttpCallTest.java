package com.galtenor.kxqp.network.cathttp;

import com.galtenor.kxqp.util.AES;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.ServerUrls;
import standin.StandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpCallTest {

    @Test
    public void executeSendsMethodHeaderAndBodyAndReadsTheReply() throws Exception {
        StandIn server = StandIn.start();
        String body = AES.encryptToBase64(new JSONObject().put("vc", 300).toString());
        Request request = new Request.Builder().url(ServerUrls.checkVersionUrl).header("device-user", "e30=")
                .method(Request.HttpMethod.POST, new SimpleBody.Builder().setBody(body).build()).build();

        Response response = new CatHttpClient.Builder().connTimeOut(5000).readTimeOut(5000).build()
                .newCall(request).execute();

        StandIn.Req last = null; // its own request, among background ones of earlier tests
        for (StandIn.Req req : server.requests()) {
            if ("e30=".equals(req.header("Device-user"))) {
                last = req;
            }
        }
        assertEquals("POST", last.method);
        assertEquals(body, last.text());
        assertEquals(200, response.code());
        JSONObject reply = new JSONObject(com.galtenor.kxqp.gs.util.XorCipher.xorDecodeUtf8(response.body().string(), "utf-8"));
        assertEquals(false, reply.has("data"));
    }
}
