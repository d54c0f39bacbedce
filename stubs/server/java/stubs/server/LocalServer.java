package stubs.server;

import com.google.gson.Gson;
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
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers that the app talks to (library directory, libraries' REST APIs, content,
 * cloud sync, DRM): one local HTTP server on 127.0.0.1. It answers 404 for what it does not serve.
 * It serves the data of stubs/server/catalogue.json: the library directory at
 * /ebookhub/v3/entrances, and each library's REST API at /libraries/{vendor} (its serviceEndpoint),
 * whose routes the areas below answer: StoreApi (catalogue), AccountApi (sign-in, lending, the
 * library's homepage), ShelfApi (the shelf's lists, renew, return); ContentServer serves book files
 * at /content, CloudService the cloud sync at /cloud, DrmServer the licence server at /drm (it
 * refuses). The state lives as long as the server.
 */
public final class LocalServer {
    private final HttpServer server;
    final JsonObject catalogue;
    private final List<Area> areas;

    /** One part of a library's REST API: answers a request and says true, or says false to pass it on. */
    interface Area {
        boolean serve(Request request) throws IOException;
    }

    /** A request to a library: its vendor, catalogue entry, the path after the vendor, method and query. */
    static final class Request {
        final HttpExchange exchange;
        final String vendor;
        final JsonObject lib;
        final String[] path;
        final String route;
        final String method;
        final Map<String, String> query;

        Request(HttpExchange exchange, String vendor, JsonObject lib, String[] path) {
            this.exchange = exchange;
            this.vendor = vendor;
            this.lib = lib;
            this.path = path;
            this.route = String.join("/", path);
            this.method = exchange.getRequestMethod();
            this.query = query(exchange.getRequestURI().getRawQuery());
        }
    }

    private LocalServer(HttpServer server, JsonObject catalogue) {
        this.server = server;
        this.catalogue = catalogue;
        AccountApi account = new AccountApi(this);
        this.areas = List.of(new StoreApi(this), account, new ShelfApi(this, account));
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
        // The connectivity check's page (ServerConfig.connectivityUrl).
        server.createContext("/connectivity", exchange -> send(exchange, 200, "text/plain", "Success"));
        // The app's login announcement (ServerConfig.announcementUrl), answered by AccountApi.
        server.createContext("/ebookservice/announcement", exchange -> AccountApi.announcement(local, exchange));
        server.createContext("/libraries/", local::library);
        server.createContext("/content/", new ContentServer(local)::serve);
        server.createContext("/cloud/", new CloudService(local)::serve);
        server.createContext("/ralrelix/v3/log/", new CloudService(local)::log);
        server.createContext("/reading_record/", new CloudService(local)::readingRecords);
        server.createContext("/drm/", new DrmServer(local)::serve);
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

    static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not served: " + exchange.getRequestURI());
    }

    static void json(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", new Gson().toJson(body));
    }

    static JsonObject message(int code, String text) {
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
        Request request = new Request(exchange, path[0], lib, java.util.Arrays.copyOfRange(path, 1, path.length));
        for (Area area : areas) {
            if (area.serve(request)) {
                return;
            }
        }
        notFound(exchange);
    }

    /** The library's asset of that uuid, or null. */
    static JsonObject find(JsonObject lib, String uuid) {
        for (JsonElement e : lib.getAsJsonArray("assets")) {
            if (e.getAsJsonObject().get("uuid").getAsString().equals(uuid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject body(HttpExchange exchange) throws IOException {
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    static Map<String, String> query(String raw) {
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
