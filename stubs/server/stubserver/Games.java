// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in server's games (State.games, used by GameRoutes): matches between two users, the
 * friendly invites (proposals) one user sends another, and the match requests waiting for an
 * opponent. Used while holding State.
 */
public final class Games {
    /** match code -> code, game, mode, p1, p2, create, edit, <player code> -> results, winner, finish */
    public final Map<String, Map<String, Object>> matches = new LinkedHashMap<>();
    /** invite code -> code, writer, discussion (the invited user), category, game, type, text, create, edit, flags */
    public final Map<String, Map<String, Object>> invites = new LinkedHashMap<>();
    /** game|filter -> code of the user whose request waits for an opponent */
    public final Map<String, String> waiting = new LinkedHashMap<>();
    /** user code|game|filter -> code of the match made for that user's request, not yet handed over */
    public final Map<String, String> ready = new LinkedHashMap<>();
    int next;

    void clear() {
        matches.clear();
        invites.clear();
        waiting.clear();
        ready.clear();
        next = 0;
    }

    /** Adds a match of game between p1 and p2 (also what an admin seeds) and returns it. */
    public Map<String, Object> addMatch(String game, String p1, String p2) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> match = Json.obj("code", "m" + (++next), "game", game, "mode", "single",
                "p1", p1, "p2", p2, "create", now, "edit", now);
        matches.put((String) match.get("code"), match);
        return match;
    }
}
