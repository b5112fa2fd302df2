/*
 * Stand-in for the app's own servers (not the real service): a small HTTP and HTTPS server on a
 * loopback address (-Dstandin.addr). The JVM setting that the build writes (jdk.net.hosts.file,
 * http.proxyHost, the trust store: see README) points every host the code names, and its fixed
 * IPs over plain http, at it. It answers the endpoints that the app calls from its own state and
 * the data files in stubs/server/data; each part registers its endpoints in Endpoints.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {

    /** Answers one request. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** One request as the stand-in received it. */
    public static final class Req {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        /** The address the request came from, as the server sees it. */
        public String remote = "";
        /** Whether it came over HTTPS (port 443). */
        public boolean https;

        Req(String method, String host, String path, Map<String, String> query,
                Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** The form fields of a urlencoded body. */
        public Map<String, String> form() {
            return parse(text());
        }

        /** A query or form parameter. */
        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : form().get(name);
        }

        public JsonElement json() {
            return JsonParser.parseString(text());
        }

        @Override
        public String toString() {
            return method + " " + host + path;
        }
    }

    /** A reply: status, content type, body and any other headers. */
    public static final class Reply {
        private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
        public final int status;
        public final String type;
        public final byte[] body;
        /** Bytes a second at which the body is sent, a tenth of them at a time (0: at once). */
        public int rate;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object value) {
            String text = value instanceof String ? (String) value : new Gson().toJson(value);
            return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }

        /** A file as a file server serves it: whole, or the one byte range asked for (206 with its Content-Range). */
        public static Reply file(Req req, String type, byte[] data) {
            Matcher m = RANGE.matcher(String.valueOf(req.header("Range")));
            if (!m.matches()) {
                return new Reply(200, type, data);
            }
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
            if (from > to) {
                return status(416);
            }
            Reply reply = new Reply(206, type, Arrays.copyOfRange(data, from, to + 1));
            reply.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            return reply;
        }
    }

    private static StandIn instance;

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<Req> requests = Collections.synchronizedList(new ArrayList<>());

    private StandIn() {
    }

    /** Starts the stand-in once in this JVM (HTTP on port 80, HTTPS on 443) and returns it. */
    public static synchronized StandIn start() {
        if (instance != null) {
            return instance;
        }
        StandIn s = new StandIn();
        Endpoints.register(s);
        String addr = System.getProperty("standin.addr", "127.0.0.1");
        try {
            InetAddress host = InetAddress.getByName(addr);
            HttpServer http = HttpServer.create(new InetSocketAddress(host, 80), 50);
            http.createContext("/", s::serve);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", s::serve);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } catch (BindException e) {
            System.err.println("[stand-in] " + addr + " is taken (" + e.getMessage() + "); another run answers there");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in did not start on " + addr, e);
        }
        instance = s;
        return s;
    }

    /** Registers a handler for a path ("/a/b"), a host and path ("host/a/b"), or a prefix ending in "*". */
    public void on(String route, Handler handler) {
        routes.put(route, handler);
    }

    /** The requests received so far, oldest first. */
    public List<Req> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** A file from the stand-in's data folder (stubs/server/data). */
    public static File data(String name) {
        return new File(System.getProperty("standin.data", "stubs/server/data"), name);
    }

    public static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(data(name).toPath()), StandardCharsets.UTF_8);
    }

    private Handler route(String host, String path) throws IOException {
        Handler h = routes.get(host + path);
        if (h == null) {
            h = routes.get(path);
        }
        // the backup domain's hosts (feedback/backup_domain.json) answer what the hosts that the app
        // moves to the backup domain answer: the route of the path on another host
        if (h == null && host.endsWith(JsonParser.parseString(readData("feedback/backup_domain.json"))
                .getAsJsonObject().get("backup_domain").getAsString())) {
            for (String key : routes.keySet()) {
                if (key.indexOf('/') > 0 && key.substring(key.indexOf('/')).equals(path)) {
                    h = routes.get(key);
                }
            }
        }
        if (h != null) {
            return h;
        }
        String best = null;
        for (String key : routes.keySet()) {
            String prefix = key.substring(0, key.length() - 1);
            if (key.endsWith("*") && (path.startsWith(prefix) || (host + path).startsWith(prefix))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Req req = null;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            }
            host = host.replaceFirst(":\\d+$", "");
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            req = new Req(ex.getRequestMethod(), host, path, parse(uri.getRawQuery()),
                    new LinkedHashMap<>(ex.getRequestHeaders()), readAll(ex.getRequestBody()));
            req.remote = ex.getRemoteAddress().getAddress().getHostAddress();
            req.https = ex instanceof HttpsExchange;
            requests.add(req);
            Handler h = route(host, path);
            reply = h == null ? null : h.handle(req);
            if (reply == null) {
                System.err.println("[stand-in] no endpoint for " + req);
                reply = Reply.status(404);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500);
        }
        System.out.println("[stand-in] " + req + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach(ex.getResponseHeaders()::set);
        // a HEAD reply carries the body's length, and no body
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
        }
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                int block = reply.rate > 0 ? Math.max(1, reply.rate / 10) : reply.body.length;
                for (int at = 0; at < reply.body.length; at += block) {
                    out.write(reply.body, at, Math.min(block, reply.body.length - at));
                    out.flush();
                    if (reply.rate > 0) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            }
        }
        ex.close();
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/stand-in/server.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                map.put(k, v);
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
