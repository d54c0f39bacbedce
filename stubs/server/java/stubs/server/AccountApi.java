/*
 * Answers the app's account, lending and homepage requests from in-memory state: serve picks a
 * handler by route, method and path parts, and returns false for any request it does not take on.
 * Lend and giveBack move a copy's available count down and up, storing it back as a string, and
 * record or drop the lend in lends, which lends() exposes. Reservations queue in insertion order,
 * so a user's place counts the earlier entries for the same asset. The sessions map is shared:
 * login.jsp and authCenter.jsp add to it, and only afterwards can signin/token or the history page
 * find a user.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static stubs.server.LocalServer.json;
import static stubs.server.LocalServer.message;

/**
 * Stand-in for a library's account and lending API and its homepage's services: sign-in with a password
 * or with a web sign-in's token, the web sign-in pages (sso/), lend and return of a copy, reserve (the user
 * joins the asset's queue) and its cancelling, the user's collection, the lending rules, and the homepage's
 * pages (home/service/getServerTime.jsp, appBuyBook.jsp, authCenter.jsp and the borrow history it opens).
 * Lend and reserve answer 403 with errorCode -101 to a serialId that is not the user's current one (an
 * ended session). Replies to signed requests are signed with the stand-in's key. Also the app's login
 * announcement (/ebookservice/announcement).
 */
final class AccountApi implements LocalServer.Area {
    private final LocalServer server;
    private final Map<String, JsonObject> lends = new HashMap<>();
    private int lendCount;
    /** Reservations by id (userId, uuid), in the order made: an asset's queue. */
    private final Map<String, JsonObject> reserves = new LinkedHashMap<>();
    private int reserveCount;
    /** Each "vendor/userId"'s collected uuids and when. */
    private final Map<String, Map<String, Long>> collects = new HashMap<>();
    /** Web sign-in sessions and the auth centre's tickets: the user each stands for. */
    private final Map<String, JsonObject> sessions = new HashMap<>();

    AccountApi(LocalServer server) {
        this.server = server;
    }

    @Override
    public boolean serve(LocalServer.Request r) throws IOException {
        String[] path = r.path;
        if (r.route.equals("signin") && r.method.equals("POST")) {
            signIn(r, r.lib, LocalServer.body(r.exchange));
        } else if (r.route.equals("signin/token") && r.method.equals("POST")) {
            signInWithToken(r, LocalServer.body(r.exchange));
        } else if (path[0].equals("sso")) {
            webSignIn(r);
        } else if (path.length == 3 && path[0].equals("assets")
                && (path[2].equals("lend") || path[2].equals("return") || path[2].equals("reserve") || path[2].equals("collect"))) {
            JsonObject asset = LocalServer.find(r.lib, path[1]);
            if (asset == null) {
                LocalServer.notFound(r.exchange);
            } else if (path[2].equals("lend") && r.method.equals("POST")) {
                lend(r, asset, LocalServer.body(r.exchange));
            } else if (path[2].equals("return")) {
                giveBack(r, asset, LocalServer.body(r.exchange));
            } else if (path[2].equals("reserve")) {
                reserve(r, asset, LocalServer.body(r.exchange));
            } else {
                collect(r, asset, LocalServer.body(r.exchange));
            }
        } else if (r.route.equals("collects") && r.method.equals("GET")) {
            collects(r);
        } else if (r.route.equals("rules") && r.method.equals("GET")) {
            JsonObject rules = new JsonObject();
            rules.addProperty("vendor", entrance(r.vendor).get("description").getAsString());
            rules.add("rules", r.lib.get("rules"));
            JsonArray reply = new JsonArray();
            reply.add(rules);
            json(r.exchange, 200, reply);
        } else if (path[0].equals("home")) {
            homepage(r);
        } else {
            return false;
        }
        return true;
    }

    private static void signIn(LocalServer.Request r, JsonObject lib, JsonObject body) throws IOException {
        for (JsonElement e : lib.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("account").equals(body.get("account")) && user.get("password").equals(body.get("password"))) {
                JsonObject reply = new JsonObject();
                reply.add("userId", user.get("userId"));
                reply.add("serialId", user.get("serialId"));
                json(r.exchange, 200, reply);
                return;
            }
        }
        json(r.exchange, 401, message(401, "wrong account or password"));
    }

    /** The token is the sid of a web sign-in of the same account. */
    private void signInWithToken(LocalServer.Request r, JsonObject body) throws IOException {
        JsonObject user = body.has("token") ? sessions.get(body.get("token").getAsString()) : null;
        if (user == null || !user.get("account").equals(body.get("account"))) {
            json(r.exchange, 401, message(401, "the sign-in has ended, sign in again"));
            return;
        }
        JsonObject reply = message(200, null);
        reply.add("userId", user.get("userId"));
        reply.add("serialId", user.get("serialId"));
        json(r.exchange, 200, reply);
    }

    /**
     * The web sign-in (the entrance's loginAPI): login.jsp shows the form and checks what it posts, then sends
     * the browser to success.jsp, whose hidden fields uid, sid and colib the app reads.
     */
    private void webSignIn(LocalServer.Request r) throws IOException {
        String page = r.path.length == 2 ? r.path[1] : "";
        if (page.equals("login.jsp") && r.method.equals("POST")) {
            Map<String, String> form = LocalServer.query(new String(r.exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonObject user = user(r.lib, "account", new JsonPrimitive(form.getOrDefault("account", "")));
            if (user != null && user.get("password").getAsString().equals(form.get("password"))) {
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, user);
                r.exchange.getResponseHeaders().set("Location", server.baseUrl() + "/libraries/" + r.vendor + "/sso/success.jsp?sid=" + sid);
                LocalServer.send(r.exchange, 302, "text/html; charset=utf-8", "");
                return;
            }
            html(r.exchange, 200, "<p>Wrong account or password.</p>" + form());
        } else if (page.equals("login.jsp")) {
            html(r.exchange, 200, form());
        } else if (page.equals("success.jsp") && sessions.containsKey(r.query.get("sid"))) {
            JsonObject user = sessions.get(r.query.get("sid"));
            html(r.exchange, 200, "<p>Signed in.</p><input type=\"hidden\" id=\"uid\" value=\"" + user.get("account").getAsString()
                    + "\"><input type=\"hidden\" id=\"sid\" value=\"" + r.query.get("sid")
                    + "\"><input type=\"hidden\" id=\"colib\" value=\"" + r.vendor + "\">");
        } else {
            LocalServer.notFound(r.exchange);
        }
    }

    private static String form() {
        return "<form method=\"post\" action=\"login.jsp\"><input name=\"account\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Sign in</button></form>";
    }

    private void lend(LocalServer.Request r, JsonObject asset, JsonObject body) throws IOException {
        if (expired(r, body)) {
            return;
        }
        JsonObject copy = copy(asset, body.has("ralrelixType") ? body.get("ralrelixType").getAsString() : "");
        int copies = copy.get("available").getAsInt();
        if (copies <= 0) {
            JsonObject reply = message(403, "no copy left");
            reply.addProperty("errorCode", -102);
            signed(r, 403, reply);
            return;
        }
        copy.addProperty("available", String.valueOf(copies - 1));
        String lendId = "L" + (++lendCount);
        JsonObject lend = new JsonObject();
        lend.add("userId", body.get("userId"));
        lend.add("uuid", asset.get("uuid"));
        lend.add("ralrelixType", copy.get("ralrelixType"));
        lends.put(lendId, lend);
        JsonObject reply = message(200, "lent");
        reply.addProperty("traceSn", lendId);
        signed(r, 200, reply);
    }

    private void giveBack(LocalServer.Request r, JsonObject asset, JsonObject body) throws IOException {
        String lendId = body.has("lendId") ? body.get("lendId").getAsString() : "";
        JsonObject lend = lends.get(lendId);
        if (lend == null || !lend.get("uuid").equals(asset.get("uuid")) || !lend.get("userId").equals(body.get("userId"))) {
            json(r.exchange, 404, message(404, "no such lend"));
            return;
        }
        lends.remove(lendId);
        JsonObject copy = copy(asset, lend.get("ralrelixType").getAsString());
        copy.addProperty("available", String.valueOf(copy.get("available").getAsInt() + 1));
        signed(r, 200, message(200, "returned"));
    }

    /** POST queues the user for the asset (once); PUT with a reserveId cancels that reservation. */
    private void reserve(LocalServer.Request r, JsonObject asset, JsonObject body) throws IOException {
        if (r.method.equals("PUT")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("result", reserves.remove(body.has("reserveId") ? body.get("reserveId").getAsString() : "") != null);
            reply.addProperty("userMessage", reply.get("result").getAsBoolean() ? "reservation cancelled" : "no such reservation");
            signed(r, reply.get("result").getAsBoolean() ? 200 : 404, reply);
            return;
        }
        if (expired(r, body)) {
            return;
        }
        int place = 1;
        for (JsonObject queued : reserves.values()) {
            if (queued.get("uuid").equals(asset.get("uuid"))) {
                if (queued.get("userId").equals(body.get("userId"))) {
                    JsonObject reply = message(403, "already reserved");
                    reply.addProperty("errorCode", -103);
                    signed(r, 403, reply);
                    return;
                }
                place++;
            }
        }
        String reserveId = "R" + (++reserveCount);
        JsonObject reservation = new JsonObject();
        reservation.add("userId", body.get("userId"));
        reservation.add("uuid", asset.get("uuid"));
        reservation.add("email", body.get("email"));
        reserves.put(reserveId, reservation);
        JsonObject reply = message(200, "reserved: number " + place + " in the queue");
        reply.addProperty("traceSn", reserveId);
        signed(r, 200, reply);
    }

    /** Lend and reserve need the user's current serialId; another one answers 403 with errorCode -101. */
    private static boolean expired(LocalServer.Request r, JsonObject body) throws IOException {
        JsonObject user = user(r.lib, "userId", body.get("userId"));
        if (user != null && user.get("serialId").equals(body.get("serialId"))) {
            return false;
        }
        JsonObject reply = message(403, "the session has ended");
        reply.addProperty("errorCode", -101);
        signed(r, 403, reply);
        return true;
    }

    /** POST adds the asset to the user's collection, DELETE takes it out; answers a CollectVO. */
    private void collect(LocalServer.Request r, JsonObject asset, JsonObject body) throws IOException {
        String userId = body.has("userId") && !body.get("userId").isJsonNull() ? body.get("userId").getAsString() : "";
        Map<String, Long> collection = collects.computeIfAbsent(r.vendor + "/" + userId, k -> new LinkedHashMap<>());
        String uuid = asset.get("uuid").getAsString();
        boolean done = r.method.equals("DELETE") ? collection.remove(uuid) != null
                : user(r.lib, "userId", new JsonPrimitive(userId)) != null && collection.putIfAbsent(uuid, System.currentTimeMillis()) == null;
        JsonObject reply = new JsonObject();
        reply.addProperty("result", done);
        reply.addProperty("userMessage", done ? (r.method.equals("DELETE") ? "removed from the collection" : "collected") : "not changed");
        json(r.exchange, 200, reply);
    }

    private void collects(LocalServer.Request r) throws IOException {
        String userId = r.query.getOrDefault("userId", "");
        JsonArray reply = new JsonArray();
        for (Map.Entry<String, Long> e : collects.getOrDefault(r.vendor + "/" + userId, Map.of()).entrySet()) {
            JsonObject asset = LocalServer.find(r.lib, e.getKey());
            JsonObject collect = new JsonObject();
            collect.add("uuid", asset.get("uuid"));
            collect.add("title", asset.get("title"));
            collect.add("type", asset.get("type"));
            collect.add("formats", asset.get("formats"));
            collect.addProperty("vendor", r.vendor);
            collect.addProperty("userId", userId);
            collect.addProperty("collectedDate", e.getValue());
            reply.add(collect);
        }
        json(r.exchange, 200, reply);
    }

    /**
     * The library's homepage services: the server's time; the buy page (purchases are not served here); the
     * auth centre, which reads the app's request (AES with the app's key), checks the account and sends the
     * browser on to rdurl with a ticket; and the borrow history that ticket opens.
     */
    private void homepage(LocalServer.Request r) throws IOException {
        String page = r.route.substring("home/".length());
        if (page.equals("service/getServerTime.jsp")) {
            LocalServer.send(r.exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ralrelix><systemTime>"
                    + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + "</systemTime></ralrelix>");
        } else if (page.equals("service/appBuyBook.jsp")) {
            html(r.exchange, 200, "<p>" + entrance(r.vendor).get("description").getAsString() + ": buying books is not served here.</p>");
        } else if (page.equals("service/authCenter.jsp")) {
            JsonObject user = null;
            try {
                Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("REPLACE_WITH_KEY".getBytes(StandardCharsets.UTF_8), "AES"));
                String request = new String(aes.doFinal(Base64.getDecoder().decode(r.query.getOrDefault("data", ""))), StandardCharsets.UTF_8);
                user = user(r.lib, "account", new JsonPrimitive(field(request, "account")));
                if (user != null && !user.get("password").getAsString().equals(field(request, "passwd"))) {
                    user = null;
                }
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                user = null;
            }
            String next = r.query.getOrDefault("rdurl", "");
            if (user == null || next.isEmpty()) {
                html(r.exchange, 403, "<p>Sign-in failed.</p>");
                return;
            }
            String ticket = UUID.randomUUID().toString();
            sessions.put(ticket, user);
            r.exchange.getResponseHeaders().set("Location", next + (next.contains("?") ? "&" : "?") + "ticket=" + ticket);
            LocalServer.send(r.exchange, 302, "text/html; charset=utf-8", "");
        } else if (page.equals("history") && sessions.containsKey(r.query.get("ticket"))) {
            JsonElement userId = sessions.get(r.query.get("ticket")).get("userId");
            StringBuilder list = new StringBuilder("<h1>Borrowed</h1><ul>");
            for (JsonObject lend : lends.values()) {
                if (lend.get("userId").equals(userId)) {
                    list.append("<li>").append(LocalServer.find(r.lib, lend.get("uuid").getAsString()).get("title").getAsString()).append("</li>");
                }
            }
            html(r.exchange, 200, list.append("</ul>").toString());
        } else {
            LocalServer.notFound(r.exchange);
        }
    }

    /** The app's login announcement (ServerConfig.announcementUrl): the catalogue's announcement. */
    static void announcement(LocalServer server, HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        reply.add("content", server.catalogue.get("announcement"));
        json(exchange, 200, reply);
    }

    /** The text of an element of the app's XML request, inside CDATA or not. */
    private static String field(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        int end = xml.indexOf("</" + name + ">");
        return start < 0 || end < 0 ? "" : xml.substring(start + name.length() + 2, end).replace("<![CDATA[", "").replace("]]>", "");
    }

    /** The library's user whose key has that value, or null. */
    private static JsonObject user(JsonObject lib, String key, JsonElement value) {
        for (JsonElement e : lib.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get(key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject entrance(String vendor) {
        for (JsonElement e : server.catalogue.getAsJsonArray("entrances")) {
            if (e.getAsJsonObject().get("vendor").getAsString().equals(vendor)) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static void html(HttpExchange exchange, int status, String body) throws IOException {
        LocalServer.send(exchange, status, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    /**
     * Answers as the library signs its replies: the time, the request's message id, and the SHA-256 of
     * body||time encrypted with the stand-in's private key (stubs/server/stand-in-key.pem).
     */
    static void signed(LocalServer.Request r, int status, JsonElement body) throws IOException {
        String text = new Gson().toJson(body);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        Headers headers = r.exchange.getResponseHeaders();
        headers.set("Ralrelix-Message-Timestamp", time);
        String id = r.exchange.getRequestHeaders().getFirst("Ralrelix-Message-Id");
        if (id != null) {
            headers.set("Ralrelix-Origin-Message-Id", id);
        }
        try {
            String pem = Files.readString(Path.of("stubs/server/stand-in-key.pem")).replaceAll("-----[A-Z ]+-----|\\s", "");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem))));
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((text + "||" + time).getBytes(StandardCharsets.UTF_8));
            headers.set("Ralrelix-Message-Digest", Base64.getEncoder().encodeToString(rsa.doFinal(digest)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        LocalServer.send(r.exchange, status, "application/json; charset=utf-8", text);
    }

    /** The asset's copy held by the library of that ralrelixType, else its first copy (store area: copies is a list). */
    private static JsonObject copy(JsonObject asset, String ralrelixType) {
        for (JsonElement e : asset.getAsJsonArray("copies")) {
            if (e.getAsJsonObject().get("ralrelixType").getAsString().equals(ralrelixType)) {
                return e.getAsJsonObject();
            }
        }
        return asset.getAsJsonArray("copies").get(0).getAsJsonObject();
    }

    /** The lends by lendId (userId, uuid): ShelfApi lists and renews them. */
    Map<String, JsonObject> lends() {
        return lends;
    }
}
