/*
 * Part of the server stand-in (see StandIn): the endpoints of the app's start and shell.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StartEndpoints {

    /** The crash reports received, by the file name that the app gave each. */
    public static final Map<String, String> crashReports = new ConcurrentHashMap<>();

    /** The banned devices (device id: ttl in seconds, tips, and when the ban began), seeded by data/start/bans.json. */
    public static final Map<String, JsonObject> bans = new ConcurrentHashMap<>();

    /** The uids that the uid server gave, by the device id (aid) of the request. */
    public static final Map<String, String> uids = new ConcurrentHashMap<>();

    /** The devices (androidId) whose app activation was reported. */
    public static final Map<String, Long> activations = new ConcurrentHashMap<>();

    /** The devices' reports (Ganker): the device id to what the device last sent, with when it came. */
    public static final Map<String, JsonObject> deviceReports = new ConcurrentHashMap<>();

    /** The server's switches (the VPN switch, the anti-addiction system, the ID-card check), seeded by data/start/switches.json. */
    public static JsonObject switches;

    private static final Pattern PART = Pattern.compile(
            "filename=\"([^\"]*)\"\\r\\n\\r\\n(.*?)\\r\\n--", Pattern.DOTALL);

    private StartEndpoints() {
    }

    static void register(StandIn s) {
        // crash reports (service/LBService): one multipart file "uploadedfile" a request
        StandIn.Handler crash = req -> {
            Matcher m = PART.matcher(new String(req.body, StandardCharsets.UTF_8));
            if (!"POST".equals(req.method) || !m.find()) {
                return StandIn.Reply.status(400);
            }
            crashReports.put(m.group(1), m.group(2));
            return StandIn.Reply.text("ok");
        };
        s.on("log.vendor.example/uploadlog.php", crash);
        s.on("log.vendor.example/uploadlogvip.php", crash);

        // device ban (ForbiddenManager): the device id comes in the device-user header
        try {
            for (JsonElement ban : JsonParser.parseString(StandIn.readData("start/bans.json")).getAsJsonArray()) {
                ban(ban.getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in: start/bans.json", e);
        }
        s.on("/boost/device/getban", StartEndpoints::getBan);
        // the account check before a game is accelerated (GlobalDownloadSupport.requestBanCheck), encrypted
        // for Decrypt.decrypt2: status 1 with the tips and the time left while the device's ban runs, else 0
        s.on("/apiservice/boost/deviceaccountstatus", req -> {
            JsonObject ban = banOf(req);
            long left = timeLeft(ban);
            JsonObject data = new JsonObject();
            data.addProperty("status", left > 0 ? 1 : 0);
            if (left > 0) {
                String tips = ban.get("tips").getAsString();
                data.addProperty("msg", (tips.isEmpty() ? "该设备已被封禁" : tips) + "，剩余" + left + "秒");
            }
            return Crypto.reply("{\"code\":1,\"data\":" + data + "}", Crypto.REPLY_KEY2);
        });
        // the operator bans every device that asks, for -Dstandin.ban seconds (the start command's way in)
        String every = System.getProperty("standin.ban", "");
        if (!every.isEmpty()) {
            JsonObject ban = new JsonObject();
            ban.addProperty("deviceId", "");
            ban.addProperty("ttl", Long.parseLong(every));
            ban.addProperty("tips", "");
            ban(ban);
        }

        // the main screen's start-up switches (RemoteSwitchManager, AntiAddictionSwitchTask)
        try {
            switches = JsonParser.parseString(StandIn.readData("start/switches.json")).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in: start/switches.json", e);
        }
        s.on("/vpn_switch.php", req -> StandIn.Reply.json("{\"code\":0,\"data\":" + switches.get("vpnSwitch") + "}"));
        s.on("/boost/antiaddic-switch",
                req -> StandIn.Reply.json("{\"code\":0,\"data\":" + switches.get("antiAddiction") + "}"));
        // the real-name check's switch (RealNameVerifier): status 1 asks for the ID card's details
        s.on("/boost/isoddswitch", req -> StandIn.Reply.json(
                "{\"code\":1,\"msg\":\"ok\",\"data\":{\"status\":" + switches.get("idCardVerify") + "}}"));
        // the device check (Ganker), encrypted: ctl answers the server time, the report interval
        // (seconds, data/start/device_report.json) and whether the device is due a full report (none
        // kept, or its last is older than the interval); info keeps the report
        s.on("/apiservice/boost/device/ctl", req -> deviceReport(req, false));
        s.on("/apiservice/boost/device/info", req -> deviceReport(req, true));
        // the device's public IPv4 as the server sees it (ApiSeverManager.pullServerCityIp)
        s.on("api.booster.example/adService/ad/cityIp",
                req -> StandIn.Reply.json("{\"code\":0,\"data\":\"" + req.remote + "\"}"));
        // a host's root: the domain probe (DomainManager.detectCurrentDomain) and the server time
        // (ServiceTimeSync, from the reply's Date header) ask it
        s.on("/", req -> StandIn.Reply.text("ok"));
        // the uid (VersionManager.initUid): one for each device id in the encrypted data
        s.on("folder.example/ggsgenuser.php", req -> {
            JsonObject data = JsonParser.parseString(Crypto.decrypt(req.param("data"))).getAsJsonObject();
            String aid = data.has("aid") ? data.get("aid").getAsString() : "";
            String uid = uids.computeIfAbsent(aid, k -> String.valueOf(100001 + uids.size()));
            return new StandIn.Reply(200, "text/xml; charset=utf-8",
                    ("<?xml version=\"1.0\" encoding=\"utf-8\"?><info uid=\"" + uid + "\"/>").getBytes(StandardCharsets.UTF_8));
        });
        // the app's activation (AppAttributionHelper): code 0 for a device's first report, 1 for a repeat
        s.on("report.example/project/controller/tou/boostReportAct.php", req -> {
            String device = JsonParser.parseString(Crypto.decryptRequest(req)).getAsJsonObject().get("androidId").getAsString();
            int code = activations.putIfAbsent(device, System.currentTimeMillis()) == null ? 0 : 1;
            return StandIn.Reply.text(Crypto.encryptReply("{\"code\":" + code + "}", ""));
        });
        // the game check (CheckGameInfoTask): whether each asked game needs Google's services, for
        // the games that data/start/gms.json names; the reply has the names that the app reads
        s.on("sdk.vendor.example/checkcpuinfo.php", req -> {
            JsonObject gms = JsonParser.parseString(StandIn.readData("start/gms.json")).getAsJsonObject();
            JsonArray games = new JsonArray();
            for (JsonElement asked : Crypto.requestJson(req).getAsJsonArray()) {
                String pkg = asked.getAsJsonObject().get("pkgname").getAsString();
                if (gms.has(pkg)) {
                    JsonObject game = new JsonObject();
                    game.addProperty("pkg", pkg);
                    game.add("", gms.get(pkg));
                    games.add(game);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("", games);
            return StandIn.Reply.text(Crypto.encryptReply(reply.toString(), ""));
        });
        // the configuration that the app asks by key ({"json": its text}), from data/start/config.json
        StandIn.Handler config = req -> {
            JsonObject all = JsonParser.parseString(StandIn.readData("start/config.json")).getAsJsonObject();
            JsonObject reply = new JsonObject();
            String key = req.param("key");
            if (key == null || !all.has(key)) {
                reply.addProperty("code", 0);
                reply.addProperty("msg", "no configuration " + key);
                return StandIn.Reply.json(reply.toString());
            }
            JsonObject data = new JsonObject();
            data.addProperty("json", all.get(key).toString());
            reply.addProperty("code", 1);
            reply.addProperty("msg", "ok");
            reply.add("data", data);
            return StandIn.Reply.json(reply.toString());
        };
        s.on("/config/getjsoninfofromkey", config);
        s.on("/apiservice/config/getjsoninfofromkey", config);
        // the main screen's floating entry (FloatViewManager): its image and where a tap leads
        s.on("/boost/config/floatpoint", req -> StandIn.Reply.json(
                "{\"code\":1,\"msg\":\"ok\",\"data\":" + StandIn.readData("start/floatpoint.json") + "}"));
        // the operator bans a device: {"deviceId":..,"ttl":seconds,"tips":..}
        s.on("/standin/device/ban", req -> {
            ban(req.json().getAsJsonObject());
            return StandIn.Reply.json("{\"code\":1}");
        });
    }

    private static StandIn.Reply deviceReport(StandIn.Req req, boolean report) throws Exception {
        JsonObject sent = Crypto.requestJson(req).getAsJsonObject();
        long ttl = JsonParser.parseString(StandIn.readData("start/device_report.json")).getAsJsonObject().get("ttl").getAsLong();
        long now = System.currentTimeMillis();
        JsonObject reply = new JsonObject();
        if (report) {
            sent.addProperty("received", now);
            deviceReports.put(sent.get("did").getAsString(), sent);
        } else {
            JsonObject last = deviceReports.get(sent.get("did").getAsString());
            reply.addProperty("timestamp", now);
            reply.addProperty("now", last == null || now - last.get("received").getAsLong() >= ttl * 1000 ? 1 : 0);
        }
        reply.addProperty("ttl", ttl);
        return Crypto.reply(reply.toString(), "RESPONSE_KEY_PLACEHOLDER"); // the key that Ganker names
    }

    public static void ban(JsonObject ban) {
        ban.addProperty("since", System.currentTimeMillis());
        bans.put(ban.get("deviceId").getAsString(), ban);
    }

    /** code 1 with the time left and the tips while the device's ban runs, else code 0. */
    private static StandIn.Reply getBan(StandIn.Req req) {
        JsonObject ban = banOf(req);
        long left = timeLeft(ban);
        JsonObject reply = new JsonObject();
        if (left <= 0) {
            reply.addProperty("code", 0);
            reply.addProperty("msg", "not banned");
            return StandIn.Reply.json(reply.toString());
        }
        JsonObject data = new JsonObject();
        data.addProperty("ttl", left);
        data.addProperty("tips", ban.get("tips").getAsString());
        reply.addProperty("code", 1);
        reply.add("data", data);
        return StandIn.Reply.json(reply.toString());
    }

    /** The ban of the device named in the request's device-user header (or of every device), or null. */
    private static JsonObject banOf(StandIn.Req req) {
        return bans.getOrDefault(VipEndpoints.device(req), bans.get(""));
    }

    /** The seconds left of the ban, 0 or less when there is none or it has run out. */
    private static long timeLeft(JsonObject ban) {
        return ban == null ? 0 : ban.get("ttl").getAsLong() - (System.currentTimeMillis() - ban.get("since").getAsLong()) / 1000;
    }
}
