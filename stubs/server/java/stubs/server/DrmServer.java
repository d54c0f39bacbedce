package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stand-in for the DRM licence server (/drm): it always refuses, as a licence server stand-in must. Every
 * request (a domain's certificate, its devices and their adding, reading and removal, rights) is answered
 * 403 without a signature, which the app's DRM client reads as the refusal "S403".
 */
final class DrmServer {
    private final LocalServer server;

    DrmServer(LocalServer server) {
        this.server = server;
    }

    void serve(HttpExchange exchange) throws IOException {
        LocalServer.json(exchange, 403, LocalServer.message(403, "the licence server refuses: " + exchange.getRequestMethod()
                + " " + exchange.getRequestURI().getPath()));
    }
}
