package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stand-in for the DRM licence server (/drm): it always refuses (devices, certificates, rights), as a
 * licence server stand-in must. Serves nothing yet.
 */
final class DrmServer {
    private final LocalServer server;

    DrmServer(LocalServer server) {
        this.server = server;
    }

    void serve(HttpExchange exchange) throws IOException {
        LocalServer.notFound(exchange);
    }
}
