package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import static stubs.server.LocalServer.json;

/** Stand-in for a library's catalogue API: asset types, search and paging, asset detail. */
final class StoreApi implements LocalServer.Area {
    private final LocalServer server;

    StoreApi(LocalServer server) {
        this.server = server;
    }

    @Override
    public boolean serve(LocalServer.Request r) throws IOException {
        if (r.route.equals("assetTypes")) {
            json(r.exchange, 200, r.lib.get("assetTypes"));
        } else if (r.route.equals("assets") || r.route.equals("subcategory/assets")) {
            search(r, r.lib, r.query);
        } else if (r.path.length == 2 && r.path[0].equals("assets") && r.method.equals("GET")) {
            JsonObject asset = LocalServer.find(r.lib, r.path[1]);
            if (asset == null) {
                LocalServer.notFound(r.exchange);
            } else {
                json(r.exchange, 200, asset);
            }
        } else {
            return false;
        }
        return true;
    }

    /** keyword (title or author), type and category filter; offset and limit page; the total goes in a header. */
    private static void search(LocalServer.Request r, JsonObject lib, Map<String, String> query) throws IOException {
        String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        String type = query.getOrDefault("type", "");
        String category = query.getOrDefault("category", "all");
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        JsonArray matches = new JsonArray();
        for (JsonElement e : lib.getAsJsonArray("assets")) {
            JsonObject a = e.getAsJsonObject();
            String text = (a.get("title").getAsString() + " " + a.get("author").getAsString()).toLowerCase(Locale.ROOT);
            if (text.contains(keyword) && (type.isEmpty() || type.equals(a.get("type").getAsString()))
                    && (category.isEmpty() || category.equals("all") || category.equals(a.get("categoryCode").getAsString()))) {
                matches.add(a);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < matches.size() && i < offset + limit; i++) {
            page.add(matches.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("assets", page);
        body.addProperty("type", type);
        r.exchange.getResponseHeaders().set("Ralrelix-Total-Count", String.valueOf(matches.size()));
        json(r.exchange, 200, body);
    }
}
