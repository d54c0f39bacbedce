/*
 * Keeps all state in memory for the life of the instance: each class's objects in the order they
 * were created, reading records by uuid, and asset logs by uuid, with lastId as the single counter
 * behind new object ids. serve, readingRecords and log are synchronized on the same instance, so
 * requests to these handlers run one at a time over that shared state. serve checks every request
 * it gets against the catalogue's cloud keys before routing it to query or batch, which both
 * filter objects through matches. readingRecords and log check their own paths.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the cloud services, keeping in memory what it is given:
 * the sync object store "DataService" at /cloud/ (GET DataService/1/classes/{class}?where=&skip=&limit=,
 * POST DataService/1/batch; the HyDS-Application-Id and HyDS-REST-API-Key headers must be the catalogue's
 * "cloud" pair) and, as further handlers, the reading-record service at /reading_record/send (checks the
 * app's HMAC JWT, answers each user's total seconds) and the asset event log at
 * /ralrelix/v3/log/asset/{uuid} (POST adds an entry, GET lists the asset's entries).
 */
final class CloudService {
    private final LocalServer server;
    private final Map<String, List<JsonObject>> classes = new HashMap<>();
    private final Map<String, JsonObject> records = new LinkedHashMap<>();
    private final Map<String, JsonArray> logs = new HashMap<>();
    private long lastId;

    CloudService(LocalServer server) {
        this.server = server;
    }

    synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/cloud/".length());
        String method = exchange.getRequestMethod();
        JsonObject keys = server.catalogue.getAsJsonObject("cloud");
        if (!keys.get("applicationId").getAsString().equals(exchange.getRequestHeaders().getFirst("HyDS-Application-Id"))
                || !keys.get("restApiKey").getAsString().equals(exchange.getRequestHeaders().getFirst("HyDS-REST-API-Key"))) {
            LocalServer.json(exchange, 401, error(401, "unauthorized"));
        } else if (path.startsWith("DataService/1/classes/") && method.equals("GET")) {
            query(exchange, path.substring("DataService/1/classes/".length()));
        } else if (path.equals("DataService/1/batch") && method.equals("POST")) {
            batch(exchange);
        } else {
            LocalServer.notFound(exchange);
        }
    }

    /** One page of the class's objects that match where, in the order they were created. */
    private void query(HttpExchange exchange, String className) throws IOException {
        Map<String, String> q = LocalServer.query(exchange.getRequestURI().getRawQuery());
        JsonObject where = q.containsKey("where") ? JsonParser.parseString(q.get("where")).getAsJsonObject() : new JsonObject();
        int skip = q.containsKey("skip") ? Integer.parseInt(q.get("skip")) : 0;
        int limit = Math.min(q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 100, 1000);
        JsonArray results = new JsonArray();
        int seen = 0;
        for (JsonObject o : objects(className)) {
            if (matches(o, where) && seen++ >= skip && results.size() < limit) {
                results.add(o);
            }
        }
        JsonObject body = new JsonObject();
        body.add("results", results);
        LocalServer.json(exchange, 200, body);
    }

    /** Each request of the batch in order: POST creates an object, PUT updates those its query matches. */
    private void batch(HttpExchange exchange) throws IOException {
        JsonArray responses = new JsonArray();
        String now = iso(System.currentTimeMillis());
        for (JsonElement e : LocalServer.body(exchange).getAsJsonArray("requests")) {
            JsonObject request = e.getAsJsonObject();
            String path = request.has("path") ? request.get("path").getAsString() : "";
            String className = path.startsWith("/1/classes/") ? path.substring("/1/classes/".length()) : "";
            String method = request.has("method") ? request.get("method").getAsString() : "";
            JsonObject body = request.has("body") && request.get("body").isJsonObject() ? request.getAsJsonObject("body") : null;
            JsonObject success = new JsonObject();
            if (className.isEmpty() || body == null) {
                responses.add(error(105, "invalid class or body: " + path));
                continue;
            } else if (method.equals("POST")) {
                JsonObject o = body.deepCopy();
                o.addProperty("objectId", Long.toHexString(++lastId));
                o.addProperty("createdAt", now);
                o.addProperty("updatedAt", now);
                objects(className).add(o);
                success.addProperty("objectId", o.get("objectId").getAsString());
                success.addProperty("createdAt", now);
                success.addProperty("updatedAt", now);
                success.addProperty("statusCode", 201);
            } else if (method.equals("PUT") && body.has("query") && body.has("update")) {
                int count = 0;
                for (JsonObject o : objects(className)) {
                    if (matches(o, body.getAsJsonObject("query"))) {
                        for (Map.Entry<String, JsonElement> field : body.getAsJsonObject("update").entrySet()) {
                            o.add(field.getKey(), field.getValue());
                        }
                        o.addProperty("updatedAt", now);
                        count++;
                    }
                }
                if (count > 0) {
                    success.addProperty("updatedAt", now);
                }
                success.addProperty("updateCount", count);
                success.addProperty("statusCode", 200);
            } else {
                responses.add(error(107, "unsupported request: " + method));
                continue;
            }
            JsonObject response = new JsonObject();
            response.add("success", success);
            responses.add(response);
        }
        JsonObject answer = new JsonObject();
        answer.add("responses", responses);
        LocalServer.json(exchange, 200, answer);
    }

    private List<JsonObject> objects(String className) {
        return classes.computeIfAbsent(className, k -> new ArrayList<>());
    }

    /** Each field of where is equal, or a {"$gt"|"$gte"|"$lt"|"$lte": number} condition on a number. */
    private static boolean matches(JsonObject o, JsonObject where) {
        for (Map.Entry<String, JsonElement> c : where.entrySet()) {
            JsonElement value = o.get(c.getKey());
            if (!c.getValue().isJsonObject()) {
                if (!c.getValue().equals(value)) {
                    return false;
                }
                continue;
            }
            for (Map.Entry<String, JsonElement> op : c.getValue().getAsJsonObject().entrySet()) {
                if (value == null || !value.isJsonPrimitive() || !op.getValue().isJsonPrimitive()) {
                    return false;
                }
                double a = value.getAsDouble();
                double b = op.getValue().getAsDouble();
                boolean ok = switch (op.getKey()) {
                    case "$gt" -> a > b;
                    case "$gte" -> a >= b;
                    case "$lt" -> a < b;
                    case "$lte" -> a <= b;
                    default -> false;
                };
                if (!ok) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The app's reading records: the bearer JWT must carry the HMAC (the header's HS256/384/512) of
     * its first two parts under the key the app derives from the body's tokenId and the token's
     * time (seconds). Records are kept by uuid; the answer lists them as received and, for each
     * library user a query id names (it starts with the vendor and ends with the userId), the
     * seconds of all their records.
     */
    synchronized void readingRecords(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/reading_record/send") || !exchange.getRequestMethod().equals("POST")) {
            LocalServer.notFound(exchange);
            return;
        }
        JsonObject body = LocalServer.body(exchange);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String[] jwt = auth == null || !auth.startsWith("Bearer ") ? new String[0] : auth.substring(7).split("\\.");
        String tokenId = body.has("tokenId") ? body.get("tokenId").getAsString() : "";
        long ts = -1;
        try {
            if (jwt.length == 3) {
                JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> claim : claims.entrySet()) {
                    ts = claim.getValue().getAsLong();
                }
                String alg = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt[0]), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("alg").getAsString();
                String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1000 * ts));
                String secret = (ts % 2 == 0 ? tokenId : new StringBuilder(tokenId).reverse().toString()) + format + "<SYNC_SECRET>";
                Mac mac = Mac.getInstance("HmacSHA" + alg.substring(2));
                mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), mac.getAlgorithm()));
                byte[] expected = mac.doFinal((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.US_ASCII));
                if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(jwt[2]))) {
                    ts = -1;
                }
            }
        } catch (Exception e) {
            ts = -1;
        }
        if (ts < 0) {
            LocalServer.json(exchange, 401, LocalServer.message(401, "invalid token"));
            return;
        }
        JsonArray success = new JsonArray();
        for (JsonElement e : body.has("readingRecords") ? body.getAsJsonArray("readingRecords") : new JsonArray()) {
            JsonObject record = e.getAsJsonObject();
            records.put(record.get("uuid").getAsString(), record);
            success.add(record.get("uuid").getAsString());
        }
        Map<String, JsonObject> users = new LinkedHashMap<>();
        long all = 0;
        for (JsonObject record : records.values()) {
            String vendor = record.get("vendor").getAsString();
            String userId = record.get("userId").getAsString();
            boolean asked = false;
            for (JsonElement id : body.has("queryIds") ? body.getAsJsonArray("queryIds") : new JsonArray()) {
                asked |= id.getAsString().startsWith(vendor) && id.getAsString().endsWith(userId);
            }
            if (!asked) {
                continue;
            }
            JsonObject user = users.computeIfAbsent(vendor + "\n" + userId, k -> {
                JsonObject u = new JsonObject();
                u.addProperty("vendor", vendor);
                u.addProperty("userId", userId);
                u.add("ownerCode", record.get("ownerCode"));
                u.addProperty("totals", 0);
                u.addProperty("amount", 0);
                return u;
            });
            long seconds = record.get("duration").getAsLong();
            user.addProperty("totals", user.get("totals").getAsLong() + seconds);
            user.addProperty("amount", user.get("amount").getAsInt() + 1);
            all += seconds;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("tokenId", tokenId);
        answer.addProperty("ts", ts);
        answer.add("success", success);
        JsonArray result = new JsonArray();
        users.values().forEach(result::add);
        answer.add("result", result);
        answer.addProperty("totals", all);
        LocalServer.json(exchange, 200, answer);
    }

    /** The asset event log (ServerConfig.baseUrl + /ralrelix/v3/log/asset/{uuid}). */
    synchronized void log(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/ralrelix/v3/log/asset/")) {
            LocalServer.notFound(exchange);
            return;
        }
        String uuid = path.substring("/ralrelix/v3/log/asset/".length());
        JsonArray entries = logs.computeIfAbsent(uuid, k -> new JsonArray());
        JsonObject answer = new JsonObject();
        if (exchange.getRequestMethod().equals("POST")) {
            JsonObject entry = LocalServer.body(exchange);
            entry.addProperty("time", iso(System.currentTimeMillis()));
            entries.add(entry);
            answer.addProperty("assetId", uuid);
            answer.addProperty("count", entries.size());
        } else {
            answer.add("logs", entries);
        }
        LocalServer.json(exchange, 200, answer);
    }

    private static JsonObject error(int code, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("error", text);
        JsonObject response = new JsonObject();
        response.add("error", error);
        return response;
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
