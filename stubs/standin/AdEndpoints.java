/*
 * Part of the server stand-in (see StandIn): the ad part's servers.
 * - The ad socket (AdSocketClient, "socket.example":8080): a TCP end on the stand-in's address that
 *   takes a session request (frames of 8-byte total length, 8-byte header length, JSON header, body
 *   gzip of the AES/Base64 request JSON) and answers it from stubs/server/data/ads/socket.json with
 *   the session, the ad settings of that ad type and position (none for a VIP), and the done
 *   messages.
 * - The ad server of the GDT SDK stand-in (stubs/com/qq/e): an ad of an ad position from
 *   gdt_ads.json, and its creative.
 * - The ad configuration of ApiSeverManager (ad list, constants, show days, shake, publish counts,
 *   the delete-ad button, the ad jar list and the jar) from config.json, with the stand-in's own
 *   jar built from the data it names.
 */
package standin;

import com.galtenor.kxqp.util.AES;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class AdEndpoints {
    public static final int SOCKET_PORT = 8080;
    /** The session requests that the ad socket took (their decrypted JSON), oldest first. */
    public static final List<JsonObject> sessions = Collections.synchronizedList(new ArrayList<>());
    /** The ad positions that the GDT ad server was asked for. */
    public static final List<String> gdtRequests = Collections.synchronizedList(new ArrayList<>());

    private AdEndpoints() {
    }

    static void register(StandIn s) {
        s.on("sdk.gdt-ads.example/ad", req -> {
            String posId = req.param("posid");
            gdtRequests.add(posId);
            JsonObject ad = JsonParser.parseString(StandIn.readData("ads/gdt_ads.json")).getAsJsonObject().getAsJsonObject(posId);
            JsonObject reply = new JsonObject();
            reply.addProperty("ret", ad == null ? 1 : 0);
            if (ad == null) {
                reply.addProperty("msg", "no ad for " + posId);
            } else {
                reply.add("ad", ad);
            }
            return StandIn.Reply.json(reply);
        });
        s.on("sdk.gdt-ads.example/creative/*", req -> new StandIn.Reply(200, "image/png",
                Files.readAllBytes(StandIn.data("ads/" + req.path.substring(req.path.lastIndexOf('/') + 1)).toPath())));

        // ApiSeverManager: the ad configuration
        s.on("api.booster.example/adService/ad/appIdList", req -> ok(config("appIdList")));
        s.on("api.booster.example/adService/ad/appConstant", req -> ok(config("appConstant")));
        s.on("api.booster.example/adService/ad/adPubCnt/v1", req -> ok(config("adPubCnt")));
        s.on("api.booster.example/adService/ad/autoPubCnt", req -> ok(config("autoPubCnt")));
        s.on("api.booster.example/adService/ad/delBtn/v1", req -> ok(config("delBtn")));
        s.on("api.booster.example/adService/ad/adlist", req -> ok(config("adlist")));
        // the ad jars with their versions; the app downloads those newer than its own
        s.on("ad.booster.example/ad/adJar", req -> ok(config("adJar")));
        s.on("ad.booster.example/ad/jar/*", req -> {
            String name = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".jar", "");
            for (JsonElement e : config("adJar").getAsJsonArray()) {
                JsonObject jar = e.getAsJsonObject();
                if (jar.get("jarName").getAsString().equals(name)) {
                    return StandIn.Reply.file(req, "application/java-archive", jarOf(jar));
                }
            }
            return StandIn.Reply.status(404);
        });
        startSocket(System.getProperty("standin.addr", "127.0.0.1"));
    }

    private static JsonElement config(String name) throws IOException {
        return JsonParser.parseString(StandIn.readData("ads/config.json")).getAsJsonObject().get(name);
    }

    private static StandIn.Reply ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        reply.add("data", data);
        return StandIn.Reply.json(reply);
    }

    /** A jar holding the files that the config names for it (the SDK's assets). */
    private static byte[] jarOf(JsonObject jar) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (java.util.Map.Entry<String, JsonElement> file : jar.getAsJsonObject("files").entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static void startSocket(String addr) {
        ServerSocket server;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName(addr), SOCKET_PORT));
        } catch (IOException e) {
            System.err.println("[stand-in] ad socket " + addr + ":" + SOCKET_PORT + " is taken: " + e.getMessage());
            return;
        }
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serveSocket(socket), "stand-in-ad-socket").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-ad-socket-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private static void serveSocket(Socket socket) {
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            DataInputStream in = new DataInputStream(s.getInputStream());
            out.write("ok".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            long total = in.readLong();
            long headerLen = in.readLong();
            byte[] header = new byte[(int) headerLen];
            in.readFully(header);
            byte[] body = new byte[(int) (total - headerLen)];
            in.readFully(body);
            String op = JsonParser.parseString(new String(header, StandardCharsets.UTF_8)).getAsJsonObject().get("op").getAsString();
            if (!"new_session".equals(op)) {
                return;
            }
            JsonObject request = JsonParser.parseString(AES.decryptFromBase64(gunzip(body), AES.mKey)).getAsJsonObject();
            sessions.add(request);
            String key = request.get("ad_ty").getAsString() + "/" + request.get("ad_pos").getAsString();
            JsonObject config = JsonParser.parseString(StandIn.readData("ads/socket.json")).getAsJsonObject().getAsJsonObject(key);
            JsonObject session = new JsonObject();
            session.addProperty("session_id", UUID.randomUUID().toString());
            if (config != null) {
                for (String field : new String[]{"tag", "ty", "pull_type"}) {
                    session.add(field, config.get(field));
                }
            }
            writeFrame(out, "new_session", session);
            // a VIP sees no ads
            boolean vip = request.has("is_vip") && request.get("is_vip").getAsInt() == 1;
            if (config != null && !vip) {
                for (JsonElement ad : config.getAsJsonArray("ads")) {
                    JsonObject setting = ad.getAsJsonObject().deepCopy();
                    setting.addProperty("ty", "sdk");
                    writeFrame(out, "ad", setting);
                }
            }
            writeFrame(out, "ad_sdk_done", null);
            writeFrame(out, "ad_api_done", null);
            // the client closes once it has both done messages
            while (in.read() >= 0) {
                // drain
            }
        } catch (Exception e) {
            System.err.println("[stand-in] ad socket: " + e);
        }
    }

    private static void writeFrame(OutputStream out, String op, JsonObject body) throws IOException {
        byte[] header = ("{\"op\":\"" + op + "\"}").getBytes(StandardCharsets.UTF_8);
        byte[] data = body == null ? new byte[0] : gzip(body.toString());
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(longBytes(header.length + data.length));
        frame.write(longBytes(header.length));
        frame.write(header);
        frame.write(data);
        out.write(frame.toByteArray());
        out.flush();
    }

    private static byte[] longBytes(long v) {
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--) {
            b[i] = (byte) v;
            v >>= 8;
        }
        return b;
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static String gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(StandIn.readAll(in), StandardCharsets.UTF_8);
        }
    }
}
