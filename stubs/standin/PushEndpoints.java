/*
 * Part of the server stand-in (see StandIn): the push servers. It keeps its own message store
 * (seeded from stubs/server/data/push/messages.json) and answers the message-list pull with the
 * items newer than the app's msgId that are meant for it; "send" adds a message. It also runs the
 * push socket end (push.example:8888, one JSON object a line): each connection gets the stored
 * socket messages (seeded from socket.json, more through "socket/send"), and the registrations the
 * app sends over it are kept for "socket/registrations".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class PushEndpoints {
    static final int SOCKET_PORT = 8888;

    private final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    private final List<JsonObject> socketMessages = new CopyOnWriteArrayList<>();
    private final List<JsonElement> registrations = new CopyOnWriteArrayList<>();
    private final List<OutputStream> clients = new CopyOnWriteArrayList<>();

    private PushEndpoints() {
    }

    static void register(StandIn s) {
        PushEndpoints p = new PushEndpoints();
        try {
            for (JsonElement e : JsonParser.parseString(StandIn.readData("push/messages.json")).getAsJsonArray()) {
                p.messages.add(e.getAsJsonObject());
            }
            for (JsonElement e : JsonParser.parseString(StandIn.readData("push/socket.json")).getAsJsonArray()) {
                p.socketMessages.add(e.getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("push data", e);
        }
        s.on("/pushsvc/message/list", p::list);
        s.on("/pushsvc/message/send", req -> {
            p.messages.add(req.json().getAsJsonObject());
            return StandIn.Reply.json("{\"code\":1}");
        });
        s.on("/push/socket/send", req -> {
            JsonObject message = req.json().getAsJsonObject();
            p.socketMessages.add(message);
            p.broadcast(message);
            return StandIn.Reply.json("{\"code\":1}");
        });
        s.on("/push/socket/registrations", req -> {
            JsonArray all = new JsonArray();
            p.registrations.forEach(all::add);
            return StandIn.Reply.json(all.toString());
        });
        p.startSocket();
    }

    /** The items newer than msgId, for everyone (rid 0) or for the rid in the device-user header. */
    private StandIn.Reply list(StandIn.Req req) {
        long msgId = req.param("msgId") == null ? 0 : Long.parseLong(req.param("msgId"));
        String header = req.header("device-user");
        long rid = 0;
        if (header != null && !header.isEmpty()) {
            JsonObject device = JsonParser.parseString(new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8)).getAsJsonObject();
            if (device.has("rid") && !device.get("rid").isJsonNull() && !device.get("rid").getAsString().isEmpty()) {
                rid = device.get("rid").getAsLong();
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject m : messages) {
            long target = m.has("targetUser") ? m.getAsJsonObject("targetUser").get("rid").getAsLong() : 0;
            if (m.get("id").getAsLong() > msgId && (target == 0 || target == rid)) {
                items.add(m);
            }
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.add("data", data);
        return StandIn.Reply.json(reply.toString());
    }

    private void startSocket() {
        String addr = System.getProperty("standin.addr", "127.0.0.1");
        ServerSocket server;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName(addr), SOCKET_PORT));
        } catch (Exception e) {
            System.err.println("[stand-in] push socket " + addr + ":" + SOCKET_PORT + " is taken (" + e + ")");
            return;
        }
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(client), "stand-in push socket").start();
                } catch (Exception e) {
                    return;
                }
            }
        }, "stand-in push socket accept");
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            OutputStream out = c.getOutputStream();
            for (JsonObject m : new ArrayList<>(socketMessages)) {
                write(out, m);
            }
            clients.add(out);
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject message = JsonParser.parseString(line).getAsJsonObject();
                System.out.println("[stand-in] push socket <- " + line);
                if ("notification".equals(message.get("type").getAsString())) {
                    JsonElement data = message.get("data");
                    registrations.add(data.isJsonPrimitive() ? JsonParser.parseString(data.getAsString()) : data);
                }
            }
        } catch (Exception e) {
            System.err.println("[stand-in] push socket: " + e);
        }
    }

    private void broadcast(JsonObject message) {
        for (OutputStream out : clients) {
            try {
                write(out, message);
            } catch (Exception e) {
                clients.remove(out);
            }
        }
    }

    private static void write(OutputStream out, JsonObject message) throws Exception {
        synchronized (out) {
            out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
