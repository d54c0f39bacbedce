package stubs.server;

import java.io.IOException;

/** Stand-in for a library's shelf API (the user's lists, renew). Serves nothing yet. */
final class ShelfApi implements LocalServer.Area {
    private final LocalServer server;

    ShelfApi(LocalServer server) {
        this.server = server;
    }

    @Override
    public boolean serve(LocalServer.Request r) throws IOException {
        return false;
    }
}
