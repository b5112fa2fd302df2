/*
 * Part of the server stand-in (see StandIn): the endpoints of the feedback part (feedback with its
 * upload token and file store, statistics, the VIP page's purchase reports, the WeChat assistant's
 * entries, WeCom friends and games' groups, device-id certificate, backup domains). Each answers
 * from the stand-in's own state and stubs/server/data/feedback/.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FeedbackEndpoints {
    /** The feedback the server took, oldest first. */
    public static final List<JsonObject> feedbacks = Collections.synchronizedList(new ArrayList<>());
    /** The behaviour events and the basic user records the statistics module posted. */
    public static final List<JsonObject> statEvents = Collections.synchronizedList(new ArrayList<>());
    public static final List<JsonObject> statUsers = Collections.synchronizedList(new ArrayList<>());
    /** The purchase reports of the orders that went to pay, their JSON fields parsed. */
    public static final List<JsonObject> purchaseReports = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> uqids = new ConcurrentHashMap<>();
    /** The file store: key -> bytes; the tokens it takes. */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    /** The log links the app reported after uploading its log. */
    public static final List<String> logLinks = Collections.synchronizedList(new ArrayList<>());

    private static final String FILE_STORE = "https://upload.files-cdn.example/";
    private static final String FILE_DOMAIN = "https://img.files-cdn.example/";

    private FeedbackEndpoints() {
    }

    static void register(StandIn s) {
        // statistics (com.android.staticslio.StatisticsManager), on ServerUrls' statis.vendor.example (or
        // statis.standby.example once the backup domain is in use)
        s.on("/behavecount", req -> {
            JsonObject body = req.json().getAsJsonObject();
            for (JsonElement e : body.getAsJsonArray("events")) {
                statEvents.add(e.getAsJsonObject());
            }
            return ok(0, null);
        });
        s.on("/userdata", req -> {
            JsonObject user = req.json().getAsJsonObject();
            statUsers.add(user);
            // the statistics user id (uqid): one for each client id (cqid), kept while the stand-in runs
            String cqid = user.has("cqid") ? user.get("cqid").getAsString() : "";
            JsonObject data = new JsonObject();
            data.addProperty("uqid", uqids.computeIfAbsent(cqid, k -> String.valueOf(80000001 + uqids.size())));
            return ok(0, data);
        });

        // the purchase report of each order that goes to pay (VipViewModel.reportPurchase): kept and
        // answered code 1 when all its fields came and the JSON ones parse, else code 2
        s.on("/boost/behave/event/baseinfo", req -> {
            Map<String, String> form = req.form();
            String[] fields = {"event", "device_id", "ssid", "event_behave_info", "preset", "relation_key"};
            JsonObject report = new JsonObject();
            for (int i = 0; i < fields.length; i++) {
                String value = form.get(fields[i]);
                if (value == null) {
                    return ok(2, null, fields[i] + " is missing");
                }
                try {
                    report.add(fields[i], i < 3 ? new JsonPrimitive(value) : JsonParser.parseString(value).getAsJsonObject());
                } catch (RuntimeException e) {
                    return ok(2, null, fields[i] + " is not a JSON object");
                }
            }
            purchaseReports.add(report);
            System.out.println("[stand-in] purchase report of " + report.get("relation_key"));
            return ok(1, null);
        });

        // feedback: upload token, file store, submit (app.feedback2.FeedbackUploader)
        StandIn.Handler token = req -> {
            String t = UUID.randomUUID().toString();
            tokens.add(t);
            JsonObject data = new JsonObject();
            data.addProperty("token", t);
            data.addProperty("upload", FILE_STORE);
            data.addProperty("domain", FILE_DOMAIN);
            return answer(req, 0, data, "ok");
        };
        on(s, "user/getuploadtoken", token);
        s.on("upload.files-cdn.example/", req -> {
            Map<String, Object> form = multipart(req);
            if (!tokens.contains(String.valueOf(form.get("token"))) || !(form.get("file") instanceof byte[])) {
                return new StandIn.Reply(401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
            }
            String key = String.valueOf(form.get("key"));
            byte[] bytes = (byte[]) form.get("file");
            files.put(key, bytes);
            System.out.println("[stand-in] file store keeps " + key + " (" + bytes.length + " bytes)");
            JsonObject reply = new JsonObject();
            reply.addProperty("key", key);
            reply.addProperty("hash", Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(bytes)));
            return StandIn.Reply.json(reply.toString());
        });
        s.on("img.files-cdn.example/*", req -> {
            byte[] bytes = files.get(req.path.substring(1));
            return bytes == null ? StandIn.Reply.status(404) : new StandIn.Reply(200, "application/octet-stream", bytes);
        });
        on(s, "feedback/boost-feedback", req -> {
            JsonObject fb = JsonParser.parseString(plain(req)).getAsJsonObject();
            if (!fb.has("content") || fb.get("content").getAsString().trim().isEmpty()) {
                return answer(req, 1, null, "content is empty");
            }
            feedbacks.add(fb);
            System.out.println("[stand-in] feedback " + fb.get("content") + ", pictures " + fb.get("picture"));
            return answer(req, 0, null, "ok");
        });

        // log upload: the link of the uploaded log (HttpApi.postSslocalLogLink)
        on(s, "boost/config/sslog", req -> {
            logLinks.add(req.param("link"));
            return ok(1, null);
        });

        // WeChat assistant entries: those switched on in the stand-in's config (SiYuRepository)
        on(s, "private/boostwx/guideconf/info", req -> {
            JsonArray asked = req.json().getAsJsonObject().getAsJsonArray("key");
            JsonArray on = JsonParser.parseString(StandIn.readData("feedback/wx_entries.json")).getAsJsonArray();
            JsonArray list = new JsonArray();
            for (JsonElement e : on) {
                if (asked == null || asked.contains(e.getAsJsonObject().get("key"))) {
                    list.add(e);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return ok(1, data);
        });

        // the WeCom-friend check (SiYuRepository.checkWeComFriend): whether the account asking (the
        // device-user header's user id) has added the assistant on WeCom, as feedback/wecom_friends.json
        // keeps by phone, with the ids that WeCom gave the contact; has 0 for any other user
        s.on("api.example/private/workwx/checkuseradd/boost", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("has", 0);
            JsonObject account = AccountEndpoints.byRid(VipEndpoints.rid(req));
            for (JsonElement e : JsonParser.parseString(StandIn.readData("feedback/wecom_friends.json")).getAsJsonArray()) {
                if (account != null && e.getAsJsonObject().get("phone").equals(account.get("phone"))) {
                    data = e.getAsJsonObject().deepCopy();
                    data.remove("phone");
                    data.addProperty("has", 1);
                }
            }
            return ok(1, data);
        });

        // a game's WeChat group and gift codes (SiYuRepository.fetchGameOperation): the catalogue's
        // "wxgroup" and "gamecdk" of the game (0 when it has none)
        on(s, "boost/checkwxgroup", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("isshow", 0);
            data.addProperty("hasgamecdk", 0);
            for (JsonElement e : JsonParser.parseString(StandIn.readData("games/catalogue.json")).getAsJsonObject().getAsJsonArray("games")) {
                JsonObject g = e.getAsJsonObject();
                if (g.get("pkg").getAsString().equals(req.param("pkgname"))) {
                    data.addProperty("isshow", g.has("wxgroup") ? g.get("wxgroup").getAsInt() : 0);
                    data.addProperty("hasgamecdk", g.has("gamecdk") ? g.get("gamecdk").getAsInt() : 0);
                }
            }
            return ok(1, data);
        });

        // device ids: the certificate the MSA library is given (OaidUtil), the stand-in's own
        on(s, "config/oaidCert", req -> {
            byte[] der = Files.readAllBytes(new java.io.File(System.getProperty("standin.keystore",
                    "target/stand-in/server.jks")).toPath().resolveSibling("server.cer"));
            JsonObject data = new JsonObject();
            data.addProperty("cert", "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der)
                    + "\n-----END CERTIFICATE-----\n");
            return ok(1, data);
        });

        // backup domains (com.galtenor.kxqp.domain.DomainFetcher): the list of backup-service hosts,
        // the same as backup-bucket.example/domains.json, and the backup domain the stand-in keeps
        s.on("backup-domain.example/dm.json", req -> StandIn.Reply.json(StandIn.readData("domains.json")));
        on(s, "backup/domain/v1", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("backup_domain", JsonParser.parseString(StandIn.readData("feedback/backup_domain.json"))
                    .getAsJsonObject().get("backup_domain").getAsString());
            data.addProperty("flag", 1);
            return ok(0, data);
        });
    }

    /** An API path on any of the app's API hosts, at their root or under "apiservice/". */
    private static void on(StandIn s, String path, StandIn.Handler h) {
        s.on("/" + path, h);
        s.on("/apiservice/" + path, h);
    }

    /** Whether the app encrypted the body (FeedbackUploader sends JSON as it is, or encrypted). */
    private static boolean encrypted(StandIn.Req req) {
        String text = req.text().trim();
        return !text.startsWith("{") && !text.startsWith("[");
    }

    private static String plain(StandIn.Req req) throws Exception {
        return encrypted(req) ? Crypto.decryptRequest(req) : req.text();
    }

    /** A reply in the form of the request: encrypted with the reply key when the request was. */
    private static StandIn.Reply answer(StandIn.Req req, int code, JsonElement data, String msg) {
        StandIn.Reply reply = ok(code, data, msg);
        return encrypted(req) ? Crypto.reply(new String(reply.body, StandardCharsets.UTF_8), Crypto.REPLY_KEY) : reply;
    }

    private static StandIn.Reply ok(int code, JsonElement data) {
        return ok(code, data, "ok");
    }

    private static StandIn.Reply ok(int code, JsonElement data, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return StandIn.Reply.json(reply.toString());
    }

    /** The fields of a multipart/form-data body: text fields as strings, files as bytes. */
    static Map<String, Object> multipart(StandIn.Req req) {
        Map<String, Object> form = new LinkedHashMap<>();
        String type = String.valueOf(req.header("Content-type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return form;
        }
        byte[] body = req.body;
        byte[] delim = ("--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            form.put(name, head.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
            pos = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
