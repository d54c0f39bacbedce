package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/** Stand-in for the cloud sync service (/cloud). Serves nothing yet. */
final class CloudService {
    private final LocalServer server;

    CloudService(LocalServer server) {
        this.server = server;
    }

    void serve(HttpExchange exchange) throws IOException {
        LocalServer.notFound(exchange);
    }
}
