/*
 * Part of the server stand-in (see StandIn): the game files and the download answers of the games
 * part's engine. The games are listed in data/games/games.json; each game's file is a
 * small real APK of its package and version (with a block of data of the listed size) that aapt
 * builds from that list, served with HTTP Range support. The plug-in jars it offers are
 * listed in data/games/jars.json, each a small jar built the same way. The Chinese patches are
 * listed in data/games/hanzify.json, with the original packages that undo them: each a zip of its
 * files and their manifest.json. The app's own
 * update (data/core-net/version.json) is a real APK that aapt builds, so that the package manager
 * reads its package and version; the update check's reply carries its address, length and MD5.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class GamesEngineEndpoints {

    /** Where a game's APK is served. */
    public static final String FILE_HOST = "dl.games.example";

    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private GamesEngineEndpoints() {
    }

    static void register(StandIn s) {
        // game files: GET (or HEAD) dl.games.example/game/<pkg>.apk, whole or one byte range (206), paced
        s.on(FILE_HOST + "/game/*", req -> {
            String name = req.path.substring("/game/".length());
            byte[] apk = name.endsWith(".apk") ? apk(name.substring(0, name.length() - 4)) : null;
            return apk == null ? StandIn.Reply.status(404) : paced(StandIn.Reply.file(req, "application/vnd.android.package-archive", apk));
        });
        // the app's own update file: GET dl.games.example/app/na-<vername>.apk
        s.on(FILE_HOST + "/app/*", req -> {
            JsonObject latest = appUpdate();
            return latest.get("link").getAsString().endsWith(req.path)
                    ? new StandIn.Reply(200, "application/vnd.android.package-archive", files.get(req.path)) : StandIn.Reply.status(404);
        });
        // plug-in jars: GET dl.games.example/jar/<id>-<ver>.jar
        s.on(FILE_HOST + "/jar/*", req -> {
            byte[] jar = jarFile(req.path.substring("/jar/".length()));
            return jar == null ? StandIn.Reply.status(404) : new StandIn.Reply(200, "application/java-archive", jar);
        });
        // jar versions (ServerUrls.pushBoostMpushJarUrl): each jar the stand-in offers, as
        // {"data":[{"tp":"<id>_jar","flag","source","vcode","vsize","vmd5"}]}
        s.on("/push/get-boost-mpush-jar", req -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : JsonParser.parseString(StandIn.readData("games/jars.json")).getAsJsonArray()) {
                JsonObject jar = e.getAsJsonObject();
                String name = jar.get("id").getAsString() + "-" + jar.get("ver").getAsInt() + ".jar";
                byte[] file = jarFile(name);
                JsonObject item = new JsonObject();
                item.addProperty("tp", jar.get("id").getAsString() + "_jar");
                item.addProperty("flag", jar.get("force").getAsBoolean() ? "1" : "0");
                item.addProperty("source", "https://" + FILE_HOST + "/jar/" + name);
                item.addProperty("vcode", String.valueOf(jar.get("ver").getAsInt()));
                item.addProperty("vsize", String.valueOf(file.length));
                item.addProperty("vmd5", md5(file));
                data.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return StandIn.Reply.json(reply);
        });
        // Chinese patches: the patch of a game (pkg) and content type as {"code":1,"data":{...}},
        // and its zip at dl.games.example/hanzify/<pkg>-<type>-<versionCode>.zip
        s.on("/apiservice/boost/hanzify", req -> {
            JsonObject patch = hanzify(req.param("pkg") + "-" + req.param("type"));
            JsonObject reply = new JsonObject();
            reply.addProperty("code", patch == null ? 0 : 1);
            if (patch != null) {
                String name = patch.get("pkg").getAsString() + "-" + patch.get("type").getAsString()
                        + "-" + patch.get("versionCode").getAsLong() + ".zip";
                byte[] zip = hanzifyZip(name);
                JsonObject data = new JsonObject();
                for (String key : new String[]{"versionCode", "versionName", "name", "type"}) {
                    data.add(key, patch.get(key));
                }
                data.add("packageName", patch.get("pkg"));
                data.addProperty("isZip", true);
                data.addProperty("md5", md5(zip));
                data.addProperty("size", zip.length);
                data.addProperty("url", "https://" + FILE_HOST + "/hanzify/" + name);
                reply.add("data", data);
            }
            return StandIn.Reply.json(reply);
        });
        s.on(FILE_HOST + "/hanzify/*", req -> {
            byte[] zip = hanzifyZip(req.path.substring("/hanzify/".length()));
            return zip == null ? StandIn.Reply.status(404) : new StandIn.Reply(200, "application/zip", zip);
        });
        // OBB files of a game (ServerUrls.obbInfoUrl, after each game's download): the stand-in's
        // games have none, so the reply names the package alone (the app's reply key is blank)
        s.on("/obbInfo.php", req -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 1);
            reply.add("pkg", Crypto.requestJson(req).getAsJsonObject().get("pkg"));
            return Crypto.reply(reply, "");
        });
        // download answers (ServerUrls.apkDownloadUrl): for each package asked in "pkgs" (a||b)
        // that the stand-in has, its file's address, length, MD5 and version
        s.on("/apk/downloadnew", req -> {
            JsonObject request = Crypto.requestJson(req).getAsJsonObject();
            JsonArray pkgs = new JsonArray();
            for (String pkg : request.get("pkgs").getAsString().split("\\|\\|")) {
                JsonObject game = game(pkg);
                if (game != null) {
                    pkgs.add(downloadInfo(game));
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("pkgs", pkgs);
            return Crypto.reply(reply, "");
        });
    }

    /** The game's entry in games.json, or null. */
    public static JsonObject game(String pkg) throws Exception {
        for (JsonElement e : JsonParser.parseString(StandIn.readData("games/games.json")).getAsJsonArray()) {
            if (e.getAsJsonObject().get("pkg").getAsString().equals(pkg)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A game's download answer: pkg, url, length, md5, ver and vn. */
    public static JsonObject downloadInfo(JsonObject game) throws Exception {
        String pkg = game.get("pkg").getAsString();
        byte[] apk = apk(pkg);
        JsonObject info = new JsonObject();
        info.addProperty("pkg", pkg);
        info.addProperty("url", "https://" + FILE_HOST + "/game/" + pkg + ".apk");
        info.addProperty("length", apk.length);
        info.addProperty("md5", md5(apk));
        info.addProperty("ver", game.get("ver").getAsInt());
        info.addProperty("vn", game.get("vn").getAsString());
        return info;
    }

    /**
     * The latest version of the app (data/core-net/version.json, where "size" is the size of its
     * data block) with the address, length and MD5 of the update file the stand-in builds for it.
     */
    public static JsonObject appUpdate() throws Exception {
        JsonObject latest = JsonParser.parseString(StandIn.readData("core-net/version.json")).getAsJsonObject();
        String path = "/app/na-" + latest.get("vername").getAsString() + ".apk";
        byte[] apk = files.get(path);
        if (apk == null) {
            apk = appApk("com.mibelor.na", latest.get("vercode").getAsInt(), latest.get("vername").getAsString(),
                    latest.get("size").getAsInt());
            files.put(path, apk);
        }
        latest.addProperty("link", "https://" + FILE_HOST + path);
        latest.addProperty("size", apk.length);
        latest.addProperty("md5", md5(apk));
        return latest;
    }

    /** An APK of the package and version that aapt builds, with a data block of the given size as an asset. */
    public static byte[] appApk(String pkg, int versionCode, String versionName, int size) throws Exception {
        Path dir = Files.createTempDirectory("standin-apk");
        Path manifest = Files.write(dir.resolve("AndroidManifest.xml"), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionName + "\"/>")
                .getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[size];
        new Random(pkg.hashCode()).nextBytes(data);
        Files.write(Files.createDirectories(dir.resolve("assets")).resolve("app.bin"), data);
        Path apk = dir.resolve("app.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(), "-A", dir.resolve("assets").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.toString()).redirectErrorStream(true).start();
        String log = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt: " + log);
        }
        byte[] bytes = Files.readAllBytes(apk);
        for (Path f : new Path[]{apk, dir.resolve("assets/app.bin"), dir.resolve("assets"), manifest, dir}) {
            Files.delete(f);
        }
        return bytes;
    }

    /** The APK the stand-in builds for a listed game (aapt, as for the app's update), or null. */
    public static byte[] apk(String pkg) throws Exception {
        byte[] apk = files.get(pkg);
        JsonObject game = apk == null ? game(pkg) : null;
        if (game != null) {
            apk = appApk(pkg, game.get("ver").getAsInt(), game.get("vn").getAsString(), game.get("size").getAsInt());
            files.put(pkg, apk);
        }
        return apk;
    }

    /** The jar "<id>-<ver>.jar" of jars.json, built from its entry, or null. */
    public static byte[] jarFile(String name) throws Exception {
        byte[] jar = files.get(name);
        if (jar != null) {
            return jar;
        }
        for (JsonElement e : JsonParser.parseString(StandIn.readData("games/jars.json")).getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            if (name.equals(entry.get("id").getAsString() + "-" + entry.get("ver").getAsInt() + ".jar")) {
                byte[] data = new byte[entry.get("size").getAsInt()];
                new Random(name.hashCode()).nextBytes(data);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("classes.dex"));
                    zip.write(data);
                }
                files.put(name, out.toByteArray());
                return files.get(name);
            }
        }
        return null;
    }

    /** -Dstandin.filerate=BYTES: a game file is sent at that many bytes a second (0 or none: at once). */
    private static StandIn.Reply paced(StandIn.Reply reply) {
        reply.rate = Integer.getInteger("standin.filerate", 0);
        return reply;
    }

    /** The entry "<pkg>-<type>" of hanzify.json, or null. */
    static JsonObject hanzify(String key) throws Exception {
        for (JsonElement e : JsonParser.parseString(StandIn.readData("games/hanzify.json")).getAsJsonArray()) {
            JsonObject patch = e.getAsJsonObject();
            if (key.equals(patch.get("pkg").getAsString() + "-" + patch.get("type").getAsString())) {
                return patch;
            }
        }
        return null;
    }

    /** The zip "<pkg>-<type>-<versionCode>.zip": the patch's files and their manifest.json. */
    static byte[] hanzifyZip(String name) throws Exception {
        int version = name.lastIndexOf('-');
        JsonObject patch = name.endsWith(".zip") && version > 0 ? hanzify(name.substring(0, version)) : null;
        if (patch == null || !name.equals(patch.get("pkg").getAsString() + "-" + patch.get("type").getAsString()
                + "-" + patch.get("versionCode").getAsLong() + ".zip")) {
            return null;
        }
        JsonObject manifest = new JsonObject();
        manifest.add("pkg", patch.get("pkg"));
        manifest.add("type", patch.get("type"));
        manifest.add("apkCode", game(patch.get("pkg").getAsString()).get("ver"));
        manifest.add("verCode", patch.get("versionCode"));
        JsonArray files = new JsonArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (JsonElement e : patch.getAsJsonArray("files")) {
                JsonObject file = e.getAsJsonObject();
                byte[] text = file.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
                zip.putNextEntry(entry(file.get("path").getAsString()));
                zip.write(text);
                JsonObject info = new JsonObject();
                info.add("sourceFilePath", file.get("path"));
                info.add("targetFilePath", file.get("path"));
                info.addProperty("sourceFileMd5", md5(text));
                info.add("targetFileAction", file.get("action"));
                files.add(info);
            }
            manifest.add("files", files);
            zip.putNextEntry(entry("manifest.json"));
            zip.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** A zip entry with a fixed time, so that the zip and the MD5 answered for it stay the same. */
    private static ZipEntry entry(String name) {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0L);
        return entry;
    }

    public static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
