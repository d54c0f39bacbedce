package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubs.server.LocalServer.json;
import static stubs.server.LocalServer.message;

/**
 * Stand-in for a library's shelf API, over the lends that AccountApi makes: the user's using list
 * (GET /assets-using-list?serialId=, the user's lent books in groups by type, each with its lend as refId, its dates,
 * formats and content server) and renewal (POST /assets/{uuid}/renew {userId, lendId}: within renewDay days of the
 * due date the loan runs LOAN_DAYS longer). Both are signed requests: one without the message headers is refused;
 * the answers are signed as AccountApi signs them.
 * A lend's loan starts when this area first sees it (AccountApi keeps no dates).
 */
final class ShelfApi implements LocalServer.Area {
    static final long LOAN_DAYS = 14;
    static final int RENEW_DAYS = 3;
    private final LocalServer server;
    private final AccountApi account;

    ShelfApi(LocalServer server, AccountApi account) {
        this.server = server;
        this.account = account;
    }

    @Override
    public boolean serve(LocalServer.Request r) throws IOException {
        boolean renew = r.path.length == 3 && r.path[0].equals("assets") && r.path[2].equals("renew") && r.method.equals("POST");
        if (!renew && !(r.route.equals("assets-using-list") && r.method.equals("GET"))) {
            return false;
        }
        if (r.exchange.getRequestHeaders().getFirst("Ralrelix-Message-Digest") == null
                || r.exchange.getRequestHeaders().getFirst("Ralrelix-Message-Timestamp") == null) {
            json(r.exchange, 401, message(401, "unsigned request"));
        } else if (renew) {
            renew(r, LocalServer.find(r.lib, r.path[1]), LocalServer.body(r.exchange));
        } else {
            usingList(r);
        }
        return true;
    }

    private void usingList(LocalServer.Request r) throws IOException {
        JsonObject user = null;
        for (JsonElement e : r.lib.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("serialId").getAsString().equals(r.query.get("serialId"))) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null) {
            AccountApi.signed(r, 403, message(403, "Incorrect user"));
            return;
        }
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> lend : account.lends().entrySet()) {
            JsonObject asset = LocalServer.find(r.lib, lend.getValue().get("uuid").getAsString());
            if (!lend.getValue().get("userId").equals(user.get("userId")) || asset == null) {
                continue;
            }
            JsonObject group = groups.computeIfAbsent(asset.get("type").getAsString(), type -> {
                JsonObject g = new JsonObject();
                g.addProperty("type", type);
                g.add("assets", new JsonArray());
                g.add("reserves", new JsonArray());
                return g;
            });
            JsonObject item = asset.deepCopy();
            item.remove("copies");
            if (!item.has("id")) {
                item.addProperty("id", asset.get("uuid").getAsString());
            }
            item.addProperty("refId", lend.getKey());
            item.addProperty("startDate", dates(lend.getValue()).get("startDate").getAsLong());
            item.addProperty("expireDate", lend.getValue().get("expireDate").getAsLong());
            item.addProperty("renewDay", RENEW_DAYS);
            item.addProperty("contentServer", server.baseUrl() + "/content");
            group.getAsJsonArray("assets").add(item);
        }
        JsonArray reply = new JsonArray();
        groups.values().forEach(reply::add);
        AccountApi.signed(r, 200, reply);
    }

    private void renew(LocalServer.Request r, JsonObject asset, JsonObject body) throws IOException {
        JsonObject lend = body.has("lendId") ? account.lends().get(body.get("lendId").getAsString()) : null;
        if (asset == null || lend == null || !lend.get("uuid").equals(asset.get("uuid")) || !lend.get("userId").equals(body.get("userId"))) {
            AccountApi.signed(r, 404, message(404, "no such lend"));
            return;
        }
        long now = System.currentTimeMillis() / 1000L;
        long expire = dates(lend).get("expireDate").getAsLong();
        if (expire - now > RENEW_DAYS * 86400L) {
            AccountApi.signed(r, 403, message(403, "the loan can be renewed from " + RENEW_DAYS + " days before it ends"));
            return;
        }
        lend.addProperty("expireDate", Math.max(expire, now) + LOAN_DAYS * 86400L);
        JsonObject reply = message(200, "renewed");
        reply.add("expireDate", lend.get("expireDate"));
        AccountApi.signed(r, 200, reply);
    }

    /** The lend with its dates, given when first seen: a loan of LOAN_DAYS from then. */
    private static JsonObject dates(JsonObject lend) {
        if (!lend.has("startDate")) {
            long now = System.currentTimeMillis() / 1000L;
            lend.addProperty("startDate", now);
            lend.addProperty("expireDate", now + LOAN_DAYS * 86400L);
        }
        return lend;
    }
}
