/*
 * Part of the server stand-in (see StandIn): the game library's endpoints that the
 * Retrofit AppService calls, answering from the catalogue in stubs/server/data/games/ (games, rank
 * lists, categories, hot words) and serving its images.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class GamesEndpoints {

    private GamesEndpoints() {
    }

    static void register(StandIn s) {
        // rank lists' titles (GameLibraryRankTitle: id, category)
        s.on("/jiujiu/game/category/list", req -> ok(list(copy(catalogue().getAsJsonArray("ranks"), "id", "category"))));
        // one rank list's games, a page at a time (id, page from 0, pageSize)
        s.on("/jiujiu/game/list/rank", req -> {
            JsonObject rank = byId(catalogue().getAsJsonArray("ranks"), req.param("id"));
            if (rank == null) {
                return fail("no such rank");
            }
            List<JsonObject> games = new ArrayList<>();
            for (JsonElement id : rank.getAsJsonArray("games")) {
                games.add(byId(catalogue().getAsJsonArray("games"), id.getAsString()));
            }
            return ok(list(items(page(games, req))));
        });
        // categories (CategoryInfo: id, name)
        s.on("/jiujiu/game/classify/list", req -> ok(list(copy(catalogue().getAsJsonArray("categories"), "id", "name"))));
        // one category's games, a page at a time (id, page from 0, pageSize)
        s.on("/jiujiu/game/list/classify", req -> {
            String id = req.param("id");
            if (byId(catalogue().getAsJsonArray("categories"), id) == null) {
                return fail("no such category");
            }
            List<JsonObject> games = new ArrayList<>();
            for (JsonElement g : catalogue().getAsJsonArray("games")) {
                if (g.getAsJsonObject().getAsJsonArray("categories").contains(new JsonPrimitive(id))) {
                    games.add(g.getAsJsonObject());
                }
            }
            return ok(list(items(page(games, req))));
        });
        // hot words: the hot games in their order
        s.on("/jiujiu/game/list/search/hot", req -> {
            List<JsonObject> games = new ArrayList<>();
            for (JsonElement id : catalogue().getAsJsonArray("hot")) {
                games.add(byId(catalogue().getAsJsonArray("games"), id.getAsString()));
            }
            return ok(list(items(games)));
        });
        // search: games whose name, description or tags hold the word; pageSize above 0 caps them
        s.on("/jiujiu/game/list/search", req -> {
            String word = req.param("word") == null ? "" : req.param("word").trim().toLowerCase(Locale.ROOT);
            if (word.isEmpty()) {
                return fail("no word");
            }
            List<JsonObject> games = new ArrayList<>();
            for (JsonElement e : catalogue().getAsJsonArray("games")) {
                JsonObject g = e.getAsJsonObject();
                String text = (g.get("name").getAsString() + " " + g.get("desc").getAsString() + " "
                        + g.get("tags").toString()).toLowerCase(Locale.ROOT);
                if (text.contains(word)) {
                    games.add(g);
                }
            }
            int cap = number(req.param("pageSize"), 0);
            return ok(list(items(cap > 0 && games.size() > cap ? games.subList(0, cap) : games)));
        });
        // one game's details by its package name
        s.on("/jiujiu/game/detail", req -> {
            String pkg = req.param("packageName");
            for (JsonElement e : catalogue().getAsJsonArray("games")) {
                JsonObject g = e.getAsJsonObject();
                if (g.get("pkg").getAsString().equals(pkg)) {
                    return ok(detail(g));
                }
            }
            return fail("no such game");
        });
        // the catalogue's images (icons, screenshots)
        s.on("cdn.example/games/img/*", req -> {
            String name = req.path.substring(req.path.lastIndexOf('/') + 1);
            java.io.File file = StandIn.data("games/img/" + name);
            if (name.contains("..") || !file.isFile()) {
                return StandIn.Reply.status(404);
            }
            return new StandIn.Reply(200, "image/png", Files.readAllBytes(file.toPath()));
        });
    }

    private static JsonObject catalogue() throws Exception {
        return JsonParser.parseString(StandIn.readData("games/catalogue.json")).getAsJsonObject();
    }

    private static JsonObject byId(JsonArray array, String id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray copy(JsonArray array, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array) {
            JsonObject o = new JsonObject();
            for (String key : keys) {
                o.add(key, e.getAsJsonObject().get(key));
            }
            out.add(o);
        }
        return out;
    }

    /** The page the request asks for: page counts from 0, pageSize games a page. */
    private static List<JsonObject> page(List<JsonObject> games, StandIn.Req req) {
        int size = number(req.param("pageSize"), 20);
        int from = Math.max(0, number(req.param("page"), 0)) * size;
        return from >= games.size() ? new ArrayList<>() : games.subList(from, Math.min(games.size(), from + size));
    }

    /** The list items of the rank, category and search lists. */
    private static JsonArray items(List<JsonObject> games) {
        JsonArray out = new JsonArray();
        for (JsonObject g : games) {
            JsonObject o = new JsonObject();
            for (String key : new String[]{"id", "pkg", "name", "desc", "star", "price", "icon", "version",
                    "buttonStatus", "buttonText", "thirdLink"}) {
                o.add(key, g.get(key));
            }
            o.addProperty("tag", g.getAsJsonArray("tags").get(0).getAsString());
            out.add(o);
        }
        return out;
    }

    private static JsonObject detail(JsonObject g) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "icon", "version", "apksize", "compatibility", "content",
                "developer", "publisher", "imglist", "imgsize", "size", "video", "download", "buttonStatus",
                "buttonText", "thirdLink"}) {
            o.add(key, g.get(key));
        }
        o.addProperty("pkgname", g.get("pkg").getAsString());
        o.addProperty("star", g.get("star").getAsString());
        JsonArray tags = new JsonArray();
        int n = 0;
        for (JsonElement tag : g.getAsJsonArray("tags")) {
            JsonObject t = new JsonObject();
            t.addProperty("id", String.valueOf(++n));
            t.addProperty("tag", tag.getAsString());
            tags.add(t);
        }
        o.add("formatTag", tags);
        return o;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject data = new JsonObject();
        data.add("list", items);
        return data;
    }

    private static StandIn.Reply ok(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        reply.add("data", data);
        return StandIn.Reply.json(reply);
    }

    private static StandIn.Reply fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty("msg", message);
        return StandIn.Reply.json(reply);
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
