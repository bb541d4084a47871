// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Games: matches and friendly invites between users (state in State.games). Routes (API script):
 *   Matches/Invite     game, type, to, text -> the new invite record (app.invites.InviteActions.sendProposal)
 *   Matches/Propose    proposal_id, proposal_state -> Proposal: the invite in its new state
 *   Matches/Request    game, filter -> match + intel, or save / wait while no opponent asked too
 *   Matches/Stats      opponent, game -> opponent, wins, draws, losts (finished matches of the two)
 *   Matches/Sync       mid:<code> [game_results[count|correct|wrong|points]] -> sync, match, finish
 *   Matches/SyncAll    MidList[<code>]=1 -> matches {code: match} of the listed ones I play in
 * Refusals carry failed + message (the app reads "code" of a reply as the new invite's code).
 * No sync section: the app's match store ignores com_social, and invites reach the chat store
 * through the messenger's sync.
 */
final class GameRoutes implements Routes {
    /** An invite older than this (seconds) is expired (FriendlyOffersFragment.getInviteStatus). */
    static final long INVITE_LIFE = 900;

    @Override
    public void register(StubServer server) {
        server.api.add("Matches/Invite", GameRoutes::invite);
        server.api.add("Matches/Propose", GameRoutes::propose);
        server.api.add("Matches/Request", GameRoutes::request);
        server.api.add("Matches/Stats", GameRoutes::stats);
        server.api.add("Matches/Sync", GameRoutes::sync);
        server.api.add("Matches/SyncAll", GameRoutes::syncAll);
    }

    static Response refuse(String message) {
        return Response.json(Json.obj("exec", false, "failed", true, "message", message));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Response invite(Request request, State state) {
        State.User to = state.users.get(request.param("to", ""));
        String game = request.param("game");
        if (request.user == null) return refuse("Please sign in");
        if (to == null || to == request.user) return refuse("No such player");
        if (game == null || game.isEmpty()) return refuse("No game chosen");
        long now = now();
        String code = "inv" + (++state.games.next);
        Map<String, Object> invite = Json.obj("code", code, "writer", request.user.code, "discussion", to.code,
                "category", "GameInvites", "game", game, "type", request.param("type", "single"),
                "text", request.param("text", ""), "create", now, "edit", now, "sent", now);
        state.games.invites.put(code, invite);
        Map<String, Object> reply = new LinkedHashMap<>(invite);
        reply.put("message", "Invite sent to " + to.name);
        return Response.json(reply);
    }

    /**
     * The inviter cancels or recalls (= plays the accepted invite), the invited user accepts,
     * rejects or returns (= plays it); either deletes. Recall/return of an accepted invite marks
     * it execute: both sides then ask Matches/Request with the filter writer_discussion.
     */
    static Response propose(Request request, State state) {
        Map<String, Object> invite = state.games.invites.get(request.param("proposal_id", ""));
        String s = request.param("proposal_state", "");
        String me = request.user == null ? null : request.user.code;
        String error = null;
        if (invite == null || me == null || !(me.equals(invite.get("writer")) || me.equals(invite.get("discussion")))) {
            error = "Invite not found";
        } else {
            boolean writer = me.equals(invite.get("writer"));
            boolean closed = invite.containsKey("canceled") || invite.containsKey("deleted") || invite.containsKey("rejected");
            if (!(writer ? List.of("canceled", "recalled", "deleted") : List.of("accepted", "rejected", "returned", "deleted")).contains(s)) {
                error = "Not allowed";
            } else if (!s.equals("deleted") && closed) {
                error = "The invite is closed";
            } else if ((s.equals("accepted") || s.equals("rejected")) && now() - (Long) invite.get("create") > INVITE_LIFE) {
                invite.put("expired", now());
                error = "The invite has expired";
            } else if ((s.equals("recalled") || s.equals("returned")) && !invite.containsKey("accepted")) {
                error = "The invite is not accepted";
            }
        }
        if (error != null) return Response.json(Json.obj("Proposal", Json.obj("failed", true, "message", error), "message", error));
        invite.put(s, s.equals("canceled") ? me : (Object) now());
        if (s.equals("recalled") || s.equals("returned")) invite.put("execute", now());
        invite.put("edit", now());
        return Response.json(Json.obj("Proposal", new LinkedHashMap<>(invite), "message", "Invite " + s));
    }

    /**
     * The first request of a game+filter waits (save, then wait on each poll); the next user's
     * request makes the match with the waiting one, who gets it on the next poll. A filter
     * "a_b" (a friendly match of an invite) is only for a and b.
     */
    static Response request(Request request, State state) {
        String game = request.param("game");
        String filter = request.param("filter", "");
        if (request.user == null) return refuse("Please sign in");
        if (game == null || game.isEmpty()) return refuse("No game chosen");
        String me = request.user.code;
        if (filter.contains("_") && !(filter.startsWith(me + "_") || filter.endsWith("_" + me))) return refuse("Not your match");
        String key = game + "|" + filter;
        Games games = state.games;
        String code = games.ready.remove(me + "|" + key);
        Map<String, Object> match;
        if (code != null) {
            match = games.matches.get(code);
        } else if (games.waiting.containsKey(key) && !me.equals(games.waiting.get(key))) {
            String other = games.waiting.remove(key);
            match = games.addMatch(game, other, me);
            games.ready.put(other + "|" + key, (String) match.get("code"));
        } else if (me.equals(games.waiting.get(key))) {
            return Response.json(Json.obj("wait", true, "message", "Waiting for an opponent"));
        } else {
            games.waiting.put(key, me);
            return Response.json(Json.obj("save", true, "message", "Looking for an opponent"));
        }
        return Response.json(Json.obj("match", true, "intel", match, "message", "Opponent found"));
    }

    static Response stats(Request request, State state) {
        State.User opponent = state.users.get(request.param("opponent", ""));
        String game = request.param("game");
        if (request.user == null) return refuse("Please sign in");
        if (opponent == null) return refuse("No such player");
        int wins = 0, draws = 0, losts = 0;
        for (Map<String, Object> m : state.games.matches.values()) {
            if (!m.containsKey("finish") || (game != null && !game.equals(m.get("game")))) continue;
            if (!isBetween(m, request.user.code, opponent.code)) continue;
            Object winner = m.get("winner");
            if (request.user.code.equals(winner)) wins++;
            else if (opponent.code.equals(winner)) losts++;
            else draws++;
        }
        return Response.json(Json.obj("opponent", Json.obj("code", opponent.code, "name", opponent.name),
                "game", game, "wins", wins, "draws", draws, "losts", losts, "message", "ok"));
    }

    static boolean isBetween(Map<String, Object> match, String a, String b) {
        return (a.equals(match.get("p1")) && b.equals(match.get("p2"))) || (b.equals(match.get("p1")) && a.equals(match.get("p2")));
    }

    static boolean plays(Map<String, Object> match, String user) {
        return user.equals(match.get("p1")) || user.equals(match.get("p2"));
    }

    /** Takes my results when sent (once); when both players have results the match is finished. */
    static Response sync(Request request, State state) {
        Map<String, Object> match = state.games.matches.get(request.param("mid", ""));
        if (request.user == null) return refuse("Please sign in");
        if (match == null || !plays(match, request.user.code)) return refuse("No such match");
        Map<String, String> results = request.group("game_results");
        String me = request.user.code;
        if (!results.isEmpty() && !match.containsKey(me)) {
            Map<String, Object> mine = new LinkedHashMap<>();
            for (String k : new String[] {"count", "correct", "wrong", "points"}) {
                mine.put(k, Long.parseLong(results.getOrDefault(k, "0").trim()));
            }
            match.put(me, mine);
            match.put("edit", now());
            Object p1 = match.get("p1"), p2 = match.get("p2");
            if (match.get(p1) instanceof Map && match.get(p2) instanceof Map) {
                long a = (Long) ((Map<?, ?>) match.get(p1)).get("points"), b = (Long) ((Map<?, ?>) match.get(p2)).get("points");
                match.put("winner", a > b ? p1 : a < b ? p2 : "draw");
                match.put("finish", now());
            }
        }
        Map<String, Object> reply = Json.obj("sync", true, "match", new LinkedHashMap<>(match), "message", "ok");
        if (match.containsKey("finish")) reply.put("finish", true);
        return Response.json(reply);
    }

    static Response syncAll(Request request, State state) {
        if (request.user == null) return refuse("Please sign in");
        Map<String, Object> matches = new LinkedHashMap<>();
        for (String code : request.group("MidList").keySet()) {
            Map<String, Object> match = state.games.matches.get(code);
            if (match != null && plays(match, request.user.code)) matches.put(code, new LinkedHashMap<>(match));
        }
        return Response.json(Json.obj("matches", matches, "message", matches.size() + " match(es)"));
    }
}
