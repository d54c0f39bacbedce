package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static stubs.server.LocalServer.json;
import static stubs.server.LocalServer.message;

/** Stand-in for a library's account and lending API: sign-in, lend and return of a copy. */
final class AccountApi implements LocalServer.Area {
    private final LocalServer server;
    private final Map<String, JsonObject> lends = new HashMap<>();
    private int lendCount;

    AccountApi(LocalServer server) {
        this.server = server;
    }

    @Override
    public boolean serve(LocalServer.Request r) throws IOException {
        if (r.route.equals("signin") && r.method.equals("POST")) {
            signIn(r, r.lib, LocalServer.body(r.exchange));
        } else if (r.path.length == 3 && r.path[0].equals("assets") && r.method.equals("POST")
                && (r.path[2].equals("lend") || r.path[2].equals("return"))) {
            JsonObject asset = LocalServer.find(r.lib, r.path[1]);
            if (asset == null) {
                LocalServer.notFound(r.exchange);
            } else if (r.path[2].equals("lend")) {
                lend(r, asset, LocalServer.body(r.exchange));
            } else {
                giveBack(r, asset, LocalServer.body(r.exchange));
            }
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

    private void lend(LocalServer.Request r, JsonObject asset, JsonObject body) throws IOException {
        JsonObject copy = copy(asset, body.has("ralrelixType") ? body.get("ralrelixType").getAsString() : "");
        int copies = copy.get("available").getAsInt();
        if (copies <= 0) {
            JsonObject reply = message(403, "no copy left");
            reply.addProperty("errorCode", -102);
            json(r.exchange, 403, reply);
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
        json(r.exchange, 200, reply);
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
        json(r.exchange, 200, message(200, "returned"));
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
}
