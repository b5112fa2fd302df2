/*
 * Part of the server stand-in (see StandIn): the BI analytics SDK's server (drsdk.example), which
 * hands each device its A/B groups ("NAME-BRANCH" by test name): those that
 * stubs/server/data/bi/abtest.json gives the SDK's device id, else its default, and the group of
 * -Dstandin.abgroup for every device that asks (the start command's way in).
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class BiEndpoints {

    private BiEndpoints() {
    }

    static void register(StandIn s) {
        s.on("drsdk.example/bisdk/abconfig", BiEndpoints::abConfig);
    }

    static StandIn.Reply abConfig(StandIn.Req req) throws Exception {
        JsonObject data = JsonParser.parseString(StandIn.readData("bi/abtest.json")).getAsJsonObject();
        String device = String.valueOf(req.param("did"));
        JsonObject groups = data.getAsJsonObject("devices").has(device)
                ? data.getAsJsonObject("devices").getAsJsonObject(device) : data.getAsJsonObject("default");
        String group = System.getProperty("standin.abgroup", "");
        if (!group.isEmpty()) {
            groups.addProperty(group.split("-")[0], group);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", groups);
        return StandIn.Reply.json(reply.toString());
    }
}
