// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Users and the sync. Routes (under the API script):
 *   user/update/last_update:N  the app's background sync (raldalia.SyncService.runUpdate)
 *   user/login/token           a one-time login token for the signed-in user (the launcher's token
 *                              provider, quavotec Launcher.doRequestLoginToken; TokenPurchaseListener)
 *   user/login/Token_Id:T      signs this device in as the token's user (quavotec Launcher.onActivityResult)
 * Sync sections added here: com_user.
 */
final class UserRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        server.syncSections.put("com_user", (user, since, state) -> user.changed > since
                ? Json.obj("user_intel", user.intel(), "user_profile", new LinkedHashMap<>(user.profile))
                : null);
        server.api.add("user/update", (request, state) -> sync(server, request, state));
        server.api.add("user/login/token", (request, state) -> {
            if (request.user == null) {
                return Response.json(Json.obj("exec", false, "message", "Not signed in", "code", "401"));
            }
            String token = state.newToken();
            state.loginTokens.put(token, request.user.code);
            return Response.json(Json.obj("exec", true, "Token", token, "message", "Token for " + request.user.code));
        });
        server.api.add("user/login", "Token_Id", (request, state) -> {
            String code = state.loginTokens.remove(request.param("Token_Id"));
            State.User user = code == null ? null : state.users.get(code);
            if (user == null) {
                return Response.json(Json.obj("exec", false, "login", false, "message", "Invalid or used token"));
            }
            return Response.json(Json.obj("exec", true, "login", true, "message", "Welcome " + user.name))
                    .session(state.login(user));
        });
    }

    /**
     * Without a valid session: login false (the app then drops its stored login). With one: login
     * true, last_update (a stamp later than every change sent), android_settings when they changed
     * after last_update:N, every sync section with changes for this user, and update when the
     * server no longer serves this app version.
     */
    static Response sync(StubServer server, Request request, State state) {
        long since = request.longParam("last_update", 0);
        State.User user = request.user;
        if (user == null) {
            return Response.json(Json.obj("exec", false, "login", false,
                    "message", request.sessionId == null ? "No session" : "Session expired",
                    "code", "401"));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("exec", true);
        reply.put("login", true);
        if (state.updateRequired) {
            reply.put("update", true);
        }
        int sections = 0;
        if (state.settingsChanged > since) {
            reply.put("android_settings", new LinkedHashMap<>(state.androidSettings));
            sections++;
        }
        for (Map.Entry<String, StubServer.SyncSection> section : server.syncSections.entrySet()) {
            Object changes = section.getValue().changes(user, since, state);
            if (changes != null) {
                reply.put(section.getKey(), changes);
                sections++;
            }
        }
        reply.put("last_update", state.stamp());
        reply.put("message", sections + " section(s) changed since " + since);
        return Response.json(reply);
    }
}
