/*
 * Part of the server stand-in (see StandIn): the endpoints of the network layer (core-net).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CoreNetEndpoints {

    private CoreNetEndpoints() {
    }

    static void register(StandIn s) {
        // the app's own update check (ServerUrls.checkVersionUrl): an encrypted request with the
        // installed version code "vc"; the reply, encrypted with the key its callers decode with
        // (XorCipher's), carries the latest version that the stand-in keeps
        // (data/core-net/version.json) when it is newer.
        s.on("/boost/checkversion", req -> {
            JsonObject request = Crypto.requestJson(req).getAsJsonObject();
            JsonObject latest = GamesEngineEndpoints.appUpdate();
            JsonElement vc = request.get("vc");
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 1);
            if (vc == null || vc.getAsInt() < latest.get("vercode").getAsInt()) {
                reply.add("data", latest);
            }
            return Crypto.reply(reply, com.galtenor.kxqp.gs.util.XorCipher.key);
        });
    }
}
