package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.LocalServer.json;

/**
 * Stand-in for a library's catalogue API: asset types with their subcategories, search and paging,
 * asset detail (by uuid or ISBN), announcements (/marquee) and cover images. Each answer is computed
 * from the catalogue and the request.
 */
final class StoreApi implements LocalServer.Area {
    private final LocalServer server;

    StoreApi(LocalServer server) {
        this.server = server;
        // A periodical given as {"issues": n} stands for its n issues, numbered 1 to n, newest last.
        for (Map.Entry<String, JsonElement> lib : server.catalogue.getAsJsonObject("libraries").entrySet()) {
            JsonArray assets = new JsonArray();
            for (JsonElement e : lib.getValue().getAsJsonObject().getAsJsonArray("assets")) {
                JsonObject a = e.getAsJsonObject();
                for (int n = 1; n <= (a.has("issues") ? a.get("issues").getAsInt() : 0); n++) {
                    JsonObject issue = a.deepCopy();
                    issue.remove("issues");
                    issue.addProperty("uuid", a.get("uuid").getAsString() + n);
                    issue.addProperty("id", a.get("id").getAsString() + n);
                    issue.addProperty("issue", "No. " + n);
                    issue.addProperty("publishDate", String.format("%d-%02d-01", 2021 + (n - 1) / 12, (n - 1) % 12 + 1));
                    assets.add(issue);
                }
                if (!a.has("issues")) {
                    assets.add(a);
                }
            }
            lib.getValue().getAsJsonObject().add("assets", assets);
        }
    }

    @Override
    public boolean serve(LocalServer.Request r) throws IOException {
        String endpoint = server.baseUrl() + "/libraries/" + r.vendor;
        if (r.route.equals("assetTypes")) {
            json(r.exchange, 200, assetTypes(r.lib));
        } else if (r.route.equals("assets") || r.route.equals("subcategory/assets")) {
            search(r, endpoint);
        } else if (r.route.equals("marquee")) {
            marquee(r);
        } else if (r.path.length == 3 && r.path[0].equals("assets") && r.path[1].equals("isbn")) {
            JsonObject asset = null;
            for (JsonElement e : r.lib.getAsJsonArray("assets")) {
                if (e.getAsJsonObject().has("isbn") && e.getAsJsonObject().get("isbn").getAsString().equals(r.path[2])) {
                    asset = e.getAsJsonObject();
                }
            }
            detail(r, endpoint, asset);
        } else if (r.path.length == 2 && r.path[0].equals("assets") && r.method.equals("GET")) {
            detail(r, endpoint, LocalServer.find(r.lib, r.path[1]));
        } else if (r.path.length == 2 && r.path[0].equals("covers") && r.path[1].endsWith(".png")
                && LocalServer.find(r.lib, r.path[1].substring(0, r.path[1].length() - 4)) != null) {
            cover(r);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The library's types, each with its subcategories: "All" first, then one per category its
     * assets of that type carry, with the count of its assets and the query string that the app
     * sends back to /subcategory/assets: a JSON array of one {field: value} filter, "all*" for any.
     */
    private static JsonArray assetTypes(JsonObject lib) {
        JsonArray types = new JsonArray();
        for (JsonElement t : lib.getAsJsonArray("assetTypes")) {
            JsonObject type = t.getAsJsonObject().deepCopy();
            JsonArray ofType = new JsonArray();
            for (JsonElement e : lib.getAsJsonArray("assets")) {
                if (e.getAsJsonObject().get("type").equals(type.get("id"))) {
                    ofType.add(e);
                }
            }
            JsonArray categories = categories(ofType);
            categories.set(0, category("All", "all*", ofType.size()));
            type.add("categories", categories);
            types.add(type);
        }
        return types;
    }

    /** An empty first slot, then one subcategory per category code of the assets, in their order. */
    private static JsonArray categories(JsonArray assets) {
        JsonArray categories = new JsonArray();
        categories.add(new JsonObject());
        List<String> codes = new ArrayList<>();
        for (JsonElement e : assets) {
            String code = e.getAsJsonObject().get("categoryCode").getAsString();
            if (!codes.contains(code)) {
                codes.add(code);
                categories.add(category(e.getAsJsonObject().get("categoryName").getAsString(), code, 0));
            }
            JsonObject c = categories.get(codes.indexOf(code) + 1).getAsJsonObject();
            c.addProperty("count", String.valueOf(Integer.parseInt(c.get("count").getAsString()) + 1));
        }
        return categories;
    }

    private static JsonObject category(String name, String code, int count) {
        JsonObject filter = new JsonObject();
        filter.addProperty("categoryCode", code);
        JsonArray queryStr = new JsonArray();
        queryStr.add(filter);
        JsonObject c = new JsonObject();
        c.addProperty("name", name);
        c.addProperty("queryStr", queryStr.toString());
        c.addProperty("count", String.valueOf(count));
        return c;
    }

    /**
     * keyword (title, author or publisher), type, the subcategory's queryString filters and formats
     * (EPUB, PDF) filter; offset and limit page; the total goes in a header. A search of all
     * categories also gives the matches' categories (postCategories), which the app shows as tabs.
     */
    private void search(LocalServer.Request r, String endpoint) throws IOException {
        Map<String, String> query = r.query;
        String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        String type = query.getOrDefault("type", "");
        JsonArray filters = query.containsKey("queryString")
                ? JsonParser.parseString(query.get("queryString")).getAsJsonArray() : new JsonArray();
        String formats = query.getOrDefault("formats", "").toLowerCase(Locale.ROOT);
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        JsonArray matches = new JsonArray();
        for (JsonElement e : r.lib.getAsJsonArray("assets")) {
            JsonObject a = e.getAsJsonObject();
            String text = (a.get("title").getAsString() + " " + a.get("author").getAsString() + " "
                    + a.get("publisher").getAsString()).toLowerCase(Locale.ROOT);
            String mimetypes = a.getAsJsonArray("formats").toString();
            boolean match = text.contains(keyword) && (type.isEmpty() || type.equals(a.get("type").getAsString()))
                    && (!formats.equals("epub") || mimetypes.contains("epub"))
                    && (!formats.equals("pdf") || mimetypes.contains("pdf") || mimetypes.contains("phej"));
            for (JsonElement f : filters) {
                for (Map.Entry<String, JsonElement> filter : f.getAsJsonObject().entrySet()) {
                    match &= filter.getValue().getAsString().equals("all*") || filter.getValue().equals(a.get(filter.getKey()));
                }
            }
            if (match) {
                matches.add(withCover(a, endpoint));
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < matches.size() && i < offset + limit; i++) {
            page.add(matches.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("assets", page);
        body.addProperty("type", type);
        if (r.route.equals("assets")) {
            JsonArray categories = categories(matches);
            categories.remove(0);
            body.add("postCategories", categories);
        }
        r.exchange.getResponseHeaders().set("Ralrelix-Total-Count", String.valueOf(matches.size()));
        json(r.exchange, 200, body);
    }

    /** The asset's record with its cover and the other assets of its category as relative assets. */
    private void detail(LocalServer.Request r, String endpoint, JsonObject asset) throws IOException {
        if (asset == null) {
            LocalServer.notFound(r.exchange);
            return;
        }
        JsonObject meta = withCover(asset, endpoint);
        meta.add("category", asset.get("categoryName"));
        JsonArray related = new JsonArray();
        for (JsonElement e : r.lib.getAsJsonArray("assets")) {
            JsonObject a = e.getAsJsonObject();
            if (a != asset && a.get("categoryCode").equals(asset.get("categoryCode")) && a.get("type").equals(asset.get("type"))) {
                JsonObject rel = new JsonObject();
                for (String key : new String[]{"uuid", "id", "title"}) {
                    rel.add(key, a.get(key));
                }
                rel.addProperty("coverUrl", endpoint + "/covers/" + a.get("uuid").getAsString() + ".png");
                related.add(rel);
            }
        }
        meta.add("relativeAssets", related);
        json(r.exchange, 200, meta);
    }

    /** Announcements, newest first. */
    private void marquee(LocalServer.Request r) throws IOException {
        List<JsonElement> list = new ArrayList<>();
        r.lib.getAsJsonArray("marquees").forEach(list::add);
        list.sort((a, b) -> b.getAsJsonObject().get("publishDate").getAsString()
                .compareTo(a.getAsJsonObject().get("publishDate").getAsString()));
        JsonArray body = new JsonArray();
        list.forEach(body::add);
        LocalServer.send(r.exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).replace("{base}", server.baseUrl()));
    }

    /** A copy with the cover's address and size and "{base}" replaced in the trial media's address. */
    private JsonObject withCover(JsonObject asset, String endpoint) {
        JsonObject a = JsonParser.parseString(asset.toString().replace("{base}", server.baseUrl())).getAsJsonObject();
        a.addProperty("coverUrl", endpoint + "/covers/" + asset.get("uuid").getAsString() + ".png");
        a.addProperty("coverSizeW", 120);
        a.addProperty("coverSizeH", 160);
        return a;
    }

    /** One cover image for every asset: the project's plain placeholder (stubs/server/cover.png). */
    private static void cover(LocalServer.Request r) throws IOException {
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/cover.png"));
        r.exchange.getResponseHeaders().set("Content-Type", "image/png");
        if (r.method.equals("HEAD")) {
            r.exchange.getResponseHeaders().set("Content-Length", String.valueOf(png.length));
            r.exchange.sendResponseHeaders(200, -1);
            r.exchange.close();
            return;
        }
        r.exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = r.exchange.getResponseBody()) {
            out.write(png);
        }
    }
}
