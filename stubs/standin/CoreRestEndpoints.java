/*
 * Part of the server stand-in (see StandIn): the proxy-token service that GankerManager asks
 * (user/proxytoken). It hands each device (the deviceId of the app's device-user header) a token
 * of its own and answers the same one until the stand-in restarts.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CoreRestEndpoints {
    /** Token per device id. */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();

    private CoreRestEndpoints() {
    }

    static void register(StandIn s) {
        s.on("/user/proxytoken", CoreRestEndpoints::proxyToken);
    }

    static StandIn.Reply proxyToken(StandIn.Req req) {
        String did = "";
        String user = req.header("device-user");
        if (user != null && !user.isEmpty()) {
            try {
                JsonObject params = JsonParser.parseString(
                        new String(Base64.getDecoder().decode(user.trim()), StandardCharsets.UTF_8)).getAsJsonObject();
                if (params.has("deviceId")) {
                    did = params.get("deviceId").getAsString();
                }
            } catch (RuntimeException e) {
                // an unreadable header counts as no device
            }
        }
        String token = tokens.computeIfAbsent(did, k -> UUID.randomUUID().toString().replace("-", ""));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("deviceToken", token);
        data.addProperty("did", did);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.add("data", data);
        return StandIn.Reply.json(reply);
    }
}
