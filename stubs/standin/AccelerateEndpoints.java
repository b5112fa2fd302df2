/*
 * Part of the server stand-in (see StandIn): the accelerate part's endpoints. The games
 * that can be accelerated are the catalogue's (data/games/catalogue.json); regions, node ports,
 * recommended games, banners, the games accelerated free or only for VIP and the reward-video plan
 * (with the videos watched before it started) and the app types are in data/accelerate/. Nodes are on the
 * stand-in's own address, each issued with a fresh password. It keeps, while it runs, the games
 * reported as wanting support, the real-name checks by device or account, and the acceleration
 * time that watched videos grant and the connected time the launch screen uploads. On the same address it runs the nodes' side of the probes: each
 * region's node port takes TCP connections, UDP 4444 echoes pings, and the probe server on 4445
 * (TCP and UDP) answers {"ip", "port"} with the hop to that node: the time a TCP connect to it
 * took, or the error.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AccelerateEndpoints {

    /** Games reported by the app as wanting support: package to name. */
    public static final Map<String, String> applied = new HashMap<>();
    /** Real-name checks that passed: device or account id to age. */
    public static final Map<String, Integer> verifiedAges = new HashMap<>();
    /** Acceleration time: when the granted time ends (ms), and what granted it. */
    public static long speedEndTime;
    public static final List<JsonObject> history = new ArrayList<>();
    public static int watched;
    /** Connected time the launch screen uploads: device and package to milliseconds. */
    public static final Map<String, Long> playTime = new HashMap<>();

    private AccelerateEndpoints() {
    }

    static void register(StandIn s) {
        probes(System.getProperty("standin.addr", "127.0.0.1"));
        // the accelerate tab's "my games": the supported ones among the installed packages sent
        s.on("/boost/boost-pkg-list", req -> {
            JsonObject body = Crypto.requestJson(req).getAsJsonObject();
            String pkgs = body.has("pkgs") ? body.get("pkgs").getAsString() : "";
            JsonArray data = new JsonArray();
            for (String pkg : pkgs.split("\\|\\|")) {
                JsonObject g = game(pkg);
                if (g != null) {
                    data.add(appInfo(g));
                }
            }
            JsonObject reply = result(0, "ok", data);
            reply.addProperty("top_right_type", 0);
            return Crypto.reply(reply, "");
        });
        // recommended games (code 1 is success for this API)
        s.on("/apiservice/boost/recommendgamelist", req -> {
            JsonArray list = new JsonArray();
            int position = 0;
            for (JsonElement pkg : tab().getAsJsonArray("recommend")) {
                JsonObject g = game(pkg.getAsString());
                if (g == null) {
                    continue;
                }
                JsonObject r = new JsonObject();
                for (String k : new String[]{"pkg", "name", "desc", "icon", "version", "star", "buttonStatus", "buttonText"}) {
                    r.add(k, g.get(k));
                }
                r.addProperty("size", Long.parseLong(g.get("size").getAsString()));
                r.addProperty("disPosition", ++position); // 1-based: the slot in the tab's list
                list.add(r);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return StandIn.Reply.json(result(1, "ok", data));
        });
        // the app types (ProxyDelayService's check): the packages of each type, the video apps' among them
        s.on("/appType.php", req -> {
            Crypto.requestJson(req); // the app's common params, encrypted
            return Crypto.reply(result(0, "ok", JsonParser.parseString(StandIn.readData("accelerate/apptypes.json"))), "");
        });
        // the launch screen's upload of a game's connected time: {"time", "pkg", "aid"}, plain
        s.on("/user/play-time", req -> {
            JsonObject body = body(req);
            playTime.put(body.get("aid").getAsString() + " " + body.get("pkg").getAsString(), body.get("time").getAsLong());
            return StandIn.Reply.json(result(0, "ok", null));
        });
        s.on("/boost/banner", req -> Crypto.reply(result(0, "ok", tab().getAsJsonArray("banners")), ""));
        // apply for support: {"apk": [{"pkgName", "name"}]}
        s.on("/boost/reportacc", req -> {
            JsonObject body = Crypto.requestJson(req).getAsJsonObject();
            JsonArray apk = body.has("apk") ? body.getAsJsonArray("apk") : new JsonArray();
            if (apk.size() == 0) {
                return Crypto.reply(result(1, "no game", null), "");
            }
            for (JsonElement e : apk) {
                JsonObject a = e.getAsJsonObject();
                applied.put(a.get("pkgName").getAsString(), a.has("name") ? a.get("name").getAsString() : "");
            }
            return Crypto.reply(result(0, "ok", null), "");
        });
        // a supported game's regions, common and VIP
        s.on("/deloydload/pkgcountrys", req -> {
            if (game(req.param("pkgname")) == null) {
                return StandIn.Reply.json(result(1, "game not supported", null));
            }
            JsonArray common = new JsonArray();
            JsonArray vip = new JsonArray();
            for (JsonElement e : regions().getAsJsonArray("regions")) {
                JsonObject r = e.getAsJsonObject();
                JsonObject out = new JsonObject();
                for (String k : new String[]{"region", "name", "nameEn", "isVip", "recommend"}) {
                    out.add(k, r.get(k));
                }
                (r.get("isVip").getAsInt() == 1 ? vip : common).add(out);
            }
            JsonObject data = new JsonObject();
            data.add("common", common);
            data.add("vip", vip);
            return StandIn.Reply.json(result(0, "ok", data));
        });
        // a region's nodes for a game: game, login and download nodes on this machine
        s.on("/deloydload/pkgnode", req -> {
            JsonObject region = null;
            for (JsonElement e : regions().getAsJsonArray("regions")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("region").getAsString().equals(req.param("region"))
                        && String.valueOf(r.get("isVip").getAsInt()).equals(req.param("isVip"))) {
                    region = r;
                }
            }
            if (game(req.param("pkgname")) == null || region == null) {
                return StandIn.Reply.json(result(1, "no such region", null));
            }
            JsonObject data = new JsonObject();
            data.addProperty("region", region.get("region").getAsString());
            JsonObject node = node(region);
            for (String k : new String[]{"gameNode", "loginNode", "downNode", "downNodeBackup"}) {
                data.add(k, node);
            }
            JsonArray backups = new JsonArray();
            backups.add(node);
            data.add("gameNodeBackupList", backups);
            return StandIn.Reply.json(result(0, "ok", data));
        });
        // a game's start attributes: {"<pkg>": {...}} for each supported package asked for
        s.on("/boost/pkg-init-attr", req -> {
            JsonObject data = new JsonObject();
            for (JsonElement e : Crypto.requestJson(req).getAsJsonObject().getAsJsonArray("pkgInfos")) {
                String pkg = e.getAsJsonObject().get("pkgname").getAsString();
                if (game(pkg) != null) {
                    JsonObject attr = new JsonObject();
                    attr.addProperty("udpBypass", 0);
                    attr.addProperty("attr", 0);
                    data.add(pkg, attr);
                }
            }
            return Crypto.reply(result(data.size() > 0 ? 0 : 1, "ok", data), "");
        });
        // the launch's signature check: {"pkgInfos": [{"pkgname", "sign"}]}; a supported game passes
        // (signCheckFail 0) when its signature is the one of the file the game server hands out:
        // those files are unsigned, which the app sends as an empty sign; other games are left out
        s.on("/boost/signcheck", req -> {
            JsonArray data = new JsonArray();
            JsonObject body = body(req);
            for (JsonElement e : body.has("pkgInfos") ? body.getAsJsonArray("pkgInfos") : new JsonArray()) {
                String pkg = e.getAsJsonObject().get("pkgname").getAsString();
                if (game(pkg) != null) {
                    JsonObject r = new JsonObject();
                    r.addProperty("pkg", pkg);
                    r.addProperty("signCheckFail", e.getAsJsonObject().get("sign").getAsString().isEmpty() ? 0 : 1);
                    data.add(r);
                }
            }
            return Crypto.reply(result(0, "ok", data), "");
        });
        // anti-addiction: an adult verified may play; a verified minor may not; unverified must verify
        // (also at /boost/..., where the older real-name repository, AntiAddictionManager's, posts)
        for (String path : new String[]{"/apiservice/boost/anti-addic", "/boost/anti-addic"}) s.on(path, req -> {
            JsonObject body = body(req);
            Integer age = verifiedAges.get(who(body));
            JsonObject data = new JsonObject();
            data.addProperty("isVerified", age != null);
            data.addProperty("age", age == null ? 0 : age);
            data.addProperty("result", age == null || age < 18 ? 0 : 3);
            data.addProperty("leftTime", age != null && age < 18 ? 0 : -1);
            return StandIn.Reply.json(result(0, "ok", data));
        });
        // real-name check: a name and an 18-digit ID number with a valid check digit and birth date
        for (String path : new String[]{"/apiservice/boost/verify", "/boost/verify"}) s.on(path, req -> {
            JsonObject body = body(req);
            String name = body.has("name") ? body.get("name").getAsString().trim() : "";
            String id = body.has("idCard") ? body.get("idCard").getAsString().trim().toUpperCase(Locale.ROOT) : "";
            Integer age = name.isEmpty() ? null : age(id);
            JsonObject data = new JsonObject();
            data.addProperty("is_real", age == null ? 0 : 1);
            if (age != null) {
                verifiedAges.put(who(body), age);
            }
            return StandIn.Reply.json(result(age == null ? 1 : 0, age == null ? "实名信息有误" : "ok", data));
        });
        // acceleration time granted, with its history
        s.on("/ad/speedtime/getlist", req -> {
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            history.forEach(list::add);
            data.add("speed_time_task", list);
            data.addProperty("speed_end_time", speedEndTime / 1000);
            return StandIn.Reply.json(result(0, "ok", data));
        });
        // the reward-video plan: which steps are watched (code 1 is success for this API)
        s.on("/ad/watch/progress", req -> StandIn.Reply.json(result(1, "ok", progress())));
        // the games accelerated free (their rows offer a reward video for the VIP line) and those
        // only VIP accelerates (code 1 is success for this API)
        s.on("/ad/config/pkgs", req -> {
            JsonObject data = new JsonObject();
            data.add("free_speed_pkg", tab().get("freeSpeed"));
            data.add("only_vip_speed_pkg", tab().get("onlyVipSpeed"));
            return StandIn.Reply.json(result(1, "ok", data));
        });
        // the videos the device watched before this run granted their time then
        try {
            for (int i = tab().get("watchedBefore").getAsInt(); watched < i; ) {
                grant();
            }
        } catch (Exception e) {
            System.err.println("[stand-in] earlier reward videos: " + e);
        }
        // a watched reward video grants the plan's next step of time
        s.on("/ad/report/watch", req -> {
            JsonObject data = new JsonObject();
            if (req.param("watch_ad_key") == null || req.param("watch_ad_key").isEmpty() || watched >= tab().getAsJsonArray("watchPlan").size()) {
                data.addProperty("watch_ad_key_status", 0);
            } else {
                grant();
                data.addProperty("watch_ad_key_status", 1);
            }
            data.addProperty("watch_num", watched);
            return StandIn.Reply.json(result(0, "ok", data));
        });
    }

    /** The nodes' listeners and the probe server; a port another run holds is left to it. */
    private static void probes(String addr) {
        try {
            InetAddress host = InetAddress.getByName(addr);
            for (JsonElement e : regions().getAsJsonArray("regions")) {
                listen(() -> new ServerSocket(e.getAsJsonObject().get("port").getAsInt(), 50, host), c -> c.close());
            }
            listen(() -> new ServerSocket(4445, 50, host), c -> {
                try (c) {
                    byte[] buf = new byte[2048];
                    int n;
                    while ((n = c.getInputStream().read(buf)) > 0) {
                        c.getOutputStream().write(hop(new String(buf, 0, n, StandardCharsets.UTF_8)));
                    }
                }
            });
            udp(new DatagramSocket(4444, host), in -> in);
            udp(new DatagramSocket(4445, host), in -> hop(new String(in, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            System.err.println("[stand-in] node probes: " + e);
        }
    }

    /** The hop from the probe server to the node named in the request. */
    private static byte[] hop(String request) {
        JsonObject item = new JsonObject();
        long start = System.nanoTime();
        try (Socket node = new Socket()) {
            JsonObject to = JsonParser.parseString(request.trim()).getAsJsonObject();
            node.connect(new InetSocketAddress(to.get("ip").getAsString(), to.get("port").getAsInt()), 2000);
            item.addProperty("error", "");
            item.addProperty("error_no", 0);
        } catch (Exception e) {
            item.addProperty("error", String.valueOf(e.getMessage()));
            item.addProperty("error_no", 1);
        }
        item.addProperty("latency", (System.nanoTime() - start) / 1_000_000);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    private interface Opener {
        ServerSocket open() throws IOException;
    }

    private interface Conn {
        void serve(Socket c) throws IOException;
    }

    private static void listen(Opener opener, Conn conn) {
        ServerSocket server;
        try {
            server = opener.open();
        } catch (IOException e) {
            return;
        }
        daemon(() -> {
            while (true) {
                Socket c = server.accept();
                daemon(() -> conn.serve(c));
            }
        });
    }

    private static void udp(DatagramSocket socket, java.util.function.UnaryOperator<byte[]> answer) {
        daemon(() -> {
            byte[] buf = new byte[2048];
            while (true) {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                byte[] out = answer.apply(Arrays.copyOf(in.getData(), in.getLength()));
                socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            }
        });
    }

    private interface Loop {
        void run() throws IOException;
    }

    private static void daemon(Loop loop) {
        Thread t = new Thread(() -> {
            try {
                loop.run();
            } catch (IOException ignored) {
                // the peer went away
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Grants the plan's next step of time: a later end and a history entry. */
    private static void grant() throws Exception {
        JsonObject step = tab().getAsJsonArray("watchPlan").get(watched++).getAsJsonObject();
        speedEndTime = Math.max(speedEndTime, System.currentTimeMillis()) + duration(step);
        JsonObject h = new JsonObject();
        h.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        h.addProperty("get_time_num", step.get("watch_time").getAsInt());
        h.addProperty("get_time_unit", step.get("watch_time_unit").getAsString());
        h.addProperty("get_type_str", "观看视频");
        history.add(0, h);
    }

    static JsonObject progress() throws Exception {
        JsonArray plan = tab().getAsJsonArray("watchPlan");
        JsonArray steps = new JsonArray();
        for (int i = 0; i < plan.size(); i++) {
            JsonObject step = plan.get(i).getAsJsonObject().deepCopy();
            step.addProperty("is_watch", i < watched ? 1 : 0);
            step.addProperty("watch_num", i + 1);
            steps.add(step);
        }
        JsonObject data = new JsonObject();
        data.add("watch_video_progress", steps);
        data.addProperty("speed_end_time", speedEndTime / 1000);
        data.addProperty("now_time", System.currentTimeMillis() / 1000);
        data.addProperty("watch_num", watched);
        return data;
    }

    private static long duration(JsonObject step) {
        int hours = Arrays.asList("day", "month", "year").indexOf(step.get("watch_time_unit").getAsString());
        long perUnit = new long[]{24, 24 * 30, 24 * 365}[Math.max(hours, 0)];
        return step.get("watch_time").getAsInt() * (hours < 0 ? 1 : perUnit) * 3600_000L;
    }

    /** The age of an 18-digit ID number's holder, or null when the number is not valid. */
    static Integer age(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setLenient(false);
        Calendar birth = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        try {
            birth.setTime(format.parse(id.substring(6, 14)));
        } catch (java.text.ParseException e) {
            return null;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return birth.after(now) ? null : age;
    }

    private static final SecureRandom random = new SecureRandom();

    private static JsonObject node(JsonObject region) throws Exception {
        JsonObject n = new JsonObject();
        n.addProperty("ip", System.getProperty("standin.addr", "127.0.0.1"));
        n.addProperty("port", region.get("port").getAsInt());
        n.addProperty("key", regions().get("method").getAsString());
        byte[] password = new byte[12];
        random.nextBytes(password);
        n.addProperty("outUp", java.util.HexFormat.of().formatHex(password));
        n.addProperty("up", "1");
        n.addProperty("bandwidth", region.get("bandwidth").getAsInt());
        n.addProperty("accLocation", region.get("name").getAsString());
        return n;
    }

    private static JsonObject appInfo(JsonObject g) {
        JsonObject a = new JsonObject();
        a.add("pkg", g.get("pkg"));
        a.add("name", g.get("name"));
        a.add("icon", g.get("icon"));
        a.add("desc", g.get("desc"));
        a.add("version", g.get("version"));
        a.addProperty("online", 1);
        a.addProperty("speed", 1);
        a.add("size", g.get("size"));
        a.add("title", g.get("bigWords")); // the game's entries on the tab (a patch link among them)
        return a;
    }

    /** A request's JSON, sent plain or in the protocol's encryption. */
    private static JsonObject body(StandIn.Req req) throws Exception {
        String text = req.text().trim();
        return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : Crypto.requestJson(req).getAsJsonObject();
    }

    /** Whom a check is for: the account when logged in, else the device. */
    private static String who(JsonObject body) {
        String rid = body.has("rid") ? body.get("rid").getAsString() : "";
        return !rid.isEmpty() && !"0".equals(rid) ? "rid:" + rid : "aid:" + (body.has("aid") ? body.get("aid").getAsString() : "");
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        if (data != null) {
            r.add("data", data);
        }
        return r;
    }

    private static JsonObject game(String pkg) throws Exception {
        for (JsonElement e : JsonParser.parseString(StandIn.readData("games/catalogue.json")).getAsJsonObject().getAsJsonArray("games")) {
            if (e.getAsJsonObject().get("pkg").getAsString().equals(pkg)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject regions() throws Exception {
        return JsonParser.parseString(StandIn.readData("accelerate/regions.json")).getAsJsonObject();
    }

    private static JsonObject tab() throws Exception {
        return JsonParser.parseString(StandIn.readData("accelerate/tab.json")).getAsJsonObject();
    }
}
