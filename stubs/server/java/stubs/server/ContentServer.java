package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/** Stand-in for the libraries' content server (/content): book files. Serves nothing yet. */
final class ContentServer {
    private final LocalServer server;

    ContentServer(LocalServer server) {
        this.server = server;
    }

    void serve(HttpExchange exchange) throws IOException {
        LocalServer.notFound(exchange);
    }
}
