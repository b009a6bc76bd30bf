// Stand-in for the game-link server, which can't be had here: it keeps each game posted to it
// and answers with the id under which it keeps it, as JSON {"gameid": "..."}. It is found by the
// request's shape (a POST to a two-part path carrying a pid query), not by its address.
package localserver;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GameLinkRoute implements LocalServer.Route {
    private final Map<String, String> games = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public boolean matches(String method, String host, String path) {
        return "POST".equals(method) && path.matches("/[^/]+/[^/]+");
    }

    @Override
    public void serve(LocalServer.Request request) throws IOException {
        String pgn = new String(request.body, "UTF-8");
        if (request.query == null || !request.query.matches("pid=[^&]*") || pgn.trim().isEmpty()) {
            request.respond(400, "text/plain", "a game and a pid are needed".getBytes("UTF-8"));
            return;
        }
        String id;
        do {
            id = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        } while (games.putIfAbsent(id, pgn) != null);
        request.respond(200, "application/json", ("{\"gameid\":\"" + id + "\"}").getBytes("UTF-8"));
    }

    /** The game kept under the id, or null. */
    public String game(String id) {
        return games.get(id);
    }
}
