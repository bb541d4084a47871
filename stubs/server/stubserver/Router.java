// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Routes of one script by their leading plain segments, compared without case:
 * add("user/update", h) answers ".../user/update/last_update:5"; the longest matching route wins
 * and the plain segments after it are the request's args.
 */
public final class Router {

    /** Answers one request; runs while the server holds the State. */
    public interface Handler {
        Response handle(Request request, State state) throws Exception;
    }

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** Handlers of a route for requests that carry one name:value parameter (route -> name -> handler). */
    private final Map<String, Map<String, Handler>> paramRoutes = new LinkedHashMap<>();

    public void add(String route, Handler handler) {
        routes.put(route.toLowerCase(Locale.ROOT), handler);
    }

    /**
     * A handler of route for requests that carry the parameter (e.g. "user/login" with
     * Token_Id:T); it goes before the route's plain handler, which answers the other requests.
     */
    public void add(String route, String parameter, Handler handler) {
        paramRoutes.computeIfAbsent(route.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<>()).put(parameter, handler);
    }

    Handler find(Request request) {
        List<String> plain = request.plain;
        for (int n = plain.size(); n >= 0; n--) {
            String key = String.join("/", plain.subList(0, n)).toLowerCase(Locale.ROOT);
            Handler handler = routes.get(key);
            for (Map.Entry<String, Handler> byParameter : paramRoutes.getOrDefault(key, Map.of()).entrySet()) {
                if (request.params.containsKey(byParameter.getKey())) handler = byParameter.getValue();
            }
            if (handler != null) {
                request.args = plain.subList(n, plain.size());
                return handler;
            }
        }
        return null;
    }

    public List<String> routes() {
        return Arrays.asList(routes.keySet().toArray(new String[0]));
    }
}
