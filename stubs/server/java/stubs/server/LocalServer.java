package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the servers that the app talks to (library directory, libraries' REST APIs, content,
 * cloud sync, DRM): one local HTTP server on 127.0.0.1. It answers 404 for what it does not serve.
 * It serves the data of stubs/server/catalogue.json: the library directory at
 * /ebookhub/v3/entrances, and each library's REST API at /libraries/{vendor} (its serviceEndpoint):
 * signin, assetTypes, assets (search and paging), assets/{uuid}, lend and return. Lending takes a
 * copy, returning gives it back; the state lives as long as the server.
 */
public final class LocalServer {
    private final HttpServer server;
    private final JsonObject catalogue;
    private final Map<String, JsonObject> lends = new HashMap<>();
    private int lendCount;

    private LocalServer(HttpServer server, JsonObject catalogue) {
        this.server = server;
        this.catalogue = catalogue;
    }

    /** Starts on the given port of 127.0.0.1 (0: any free port). */
    public static LocalServer start(int port) throws IOException {
        JsonObject catalogue;
        // Read from the project folder, where the start and the tests run.
        try (InputStream in = new java.io.FileInputStream("stubs/server/catalogue.json")) {
            catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LocalServer local = new LocalServer(server, catalogue);
        server.createContext("/", LocalServer::notFound);
        server.createContext("/ebookhub/v3/entrances", local::entrances);
        server.createContext("/libraries/", local::library);
        server.start();
        return local;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not served: " + exchange.getRequestURI());
    }

    private static void json(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", new Gson().toJson(body));
    }

    private static JsonObject message(int code, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("userMessage", text);
        return o;
    }

    /** The directory, with "{base}" in the entrances' addresses replaced by this server's address. */
    private void entrances(HttpExchange exchange) throws IOException {
        JsonObject body = new JsonObject();
        for (String key : new String[]{"libTypes", "areas", "entrances"}) {
            body.add(key, catalogue.get(key));
        }
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).replace("{base}", baseUrl()));
    }

    private synchronized void library(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/libraries/".length()).split("/");
        JsonObject lib = catalogue.getAsJsonObject("libraries").getAsJsonObject(path[0]);
        if (lib == null || path.length < 2) {
            notFound(exchange);
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        String route = String.join("/", java.util.Arrays.copyOfRange(path, 1, path.length));
        if (route.equals("signin") && method.equals("POST")) {
            signIn(exchange, lib, body(exchange));
        } else if (route.equals("assetTypes")) {
            json(exchange, 200, lib.get("assetTypes"));
        } else if (route.equals("assets") || route.equals("subcategory/assets")) {
            search(exchange, lib, query);
        } else if (path.length == 3 && path[1].equals("assets")) {
            JsonObject asset = find(lib, path[2]);
            if (asset == null) {
                notFound(exchange);
            } else {
                json(exchange, 200, asset);
            }
        } else if (path.length == 4 && path[1].equals("assets") && method.equals("POST")
                && (path[3].equals("lend") || path[3].equals("return"))) {
            JsonObject asset = find(lib, path[2]);
            if (asset == null) {
                notFound(exchange);
            } else if (path[3].equals("lend")) {
                lend(exchange, asset, body(exchange));
            } else {
                giveBack(exchange, asset, body(exchange));
            }
        } else {
            notFound(exchange);
        }
    }

    private static void signIn(HttpExchange exchange, JsonObject lib, JsonObject body) throws IOException {
        for (JsonElement e : lib.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("account").equals(body.get("account")) && user.get("password").equals(body.get("password"))) {
                JsonObject reply = new JsonObject();
                reply.add("userId", user.get("userId"));
                reply.add("serialId", user.get("serialId"));
                json(exchange, 200, reply);
                return;
            }
        }
        json(exchange, 401, message(401, "wrong account or password"));
    }

    /** keyword (title or author), type and category filter; offset and limit page; the total goes in a header. */
    private static void search(HttpExchange exchange, JsonObject lib, Map<String, String> query) throws IOException {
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
        exchange.getResponseHeaders().set("Ralrelix-Total-Count", String.valueOf(matches.size()));
        json(exchange, 200, body);
    }

    private void lend(HttpExchange exchange, JsonObject asset, JsonObject body) throws IOException {
        int copies = asset.get("copies").getAsInt();
        if (copies <= 0) {
            JsonObject reply = message(403, "no copy left");
            reply.addProperty("errorCode", -102);
            json(exchange, 403, reply);
            return;
        }
        asset.addProperty("copies", copies - 1);
        String lendId = "L" + (++lendCount);
        JsonObject lend = new JsonObject();
        lend.add("userId", body.get("userId"));
        lend.add("uuid", asset.get("uuid"));
        lends.put(lendId, lend);
        JsonObject reply = message(200, "lent");
        reply.addProperty("traceSn", lendId);
        json(exchange, 200, reply);
    }

    private void giveBack(HttpExchange exchange, JsonObject asset, JsonObject body) throws IOException {
        String lendId = body.has("lendId") ? body.get("lendId").getAsString() : "";
        JsonObject lend = lends.get(lendId);
        if (lend == null || !lend.get("uuid").equals(asset.get("uuid")) || !lend.get("userId").equals(body.get("userId"))) {
            json(exchange, 404, message(404, "no such lend"));
            return;
        }
        lends.remove(lendId);
        asset.addProperty("copies", asset.get("copies").getAsInt() + 1);
        json(exchange, 200, message(200, "returned"));
    }

    private static JsonObject find(JsonObject lib, String uuid) {
        for (JsonElement e : lib.getAsJsonArray("assets")) {
            if (e.getAsJsonObject().get("uuid").getAsString().equals(uuid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
