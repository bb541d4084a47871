/*
 * Stand-in for the app's server, which cannot be had. It answers what the app sends under
 *   <server_base>/api_TeachMeBank_v0.8.php/<path>   the API (BaseApplication.serverUrl)
 *   <server_base>/index_TeachMeBank.php/<path>      web pages (BaseApplication.webBaseUrl)
 *   <server_base>/files/<name>                      stored files (BaseApplication.directDownloadUrl)
 * where server_base is the app's setting R.string.server_base (src/main/res/values/strings_server.xml).
 * It keeps its state (users, sessions, settings, files; later courses, posts, chats, exams, products)
 * in memory in State and computes every answer from the request and that state: no canned replies.
 * Plain Java 17 and com.sun.net.httpserver only.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    /** The areas; each later area adds its XxxRoutes here. */
    static List<Routes> areas() {
        return List.of(new UserRoutes(), new FileRoutes(), new ProfileRoutes(), new LmsRoutes(), new ChatRoutes(), new ShopRoutes(), new GameRoutes(), new ExamRoutes(), new ModuleRoutes());
    }

    /** The session cookie's name: the app keeps the cookie and reads the id back under it (PrivacySettingsFragment). */
    public static final String SESSION_COOKIE = "Fallon_Ssid";
    /** The setting the app reads its server base from. */
    public static final Path SETTING = Path.of("src/main/res/values/strings_server.xml");

    /** One part of the sync reply (user/update): the section's value for this user, or null when nothing changed since since. */
    public interface SyncSection {
        Object changes(State.User user, long since, State state);
    }

    public final State state = new State();
    public final Router api = new Router();
    public final Router web = new Router();
    public final Router files = new Router();
    /** Sections of the sync reply by their key ("com_user", "com_lms", ...). */
    public final Map<String, SyncSection> syncSections = new LinkedHashMap<>();

    private HttpServer http;
    /** The app's port: passes each request on to http (LenientFront). */
    private LenientFront front;
    private ExecutorService executor;

    public StubServer() {
        for (Routes area : areas()) {
            area.register(this);
        }
    }

    /** The server base of the app's setting, e.g. "http://127.0.0.1:18765". */
    public static String settingBase() throws IOException {
        String xml = Files.readString(SETTING, StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string\\s+name=\"server_base\"[^>]*>([^<]+)</string>").matcher(xml);
        if (!m.find()) throw new IOException("no server_base in " + SETTING.toAbsolutePath());
        return m.group(1).trim();
    }

    /** Starts a server on the host and port of the app's setting. */
    public static StubServer startOnSetting() throws IOException {
        URI base = URI.create(settingBase());
        return new StubServer().start(base.getHost(), base.getPort());
    }

    public StubServer start(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, 0), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        try {
            front = new LenientFront(host, port, http.getAddress(), executor);
        } catch (IOException portInUse) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            throw portInUse;
        }
        return this;
    }

    public int port() {
        return front.port();
    }

    public void stop() {
        if (http != null) {
            try {
                front.close();
            } catch (IOException e) {
                // already closed
            }
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** Forgets all state (users, sessions, settings, files). */
    public void reset() {
        state.reset();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            List<String> segments = new ArrayList<>();
            for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
                if (!segment.isEmpty()) segments.add(Request.decode(segment));
            }
            String script = segments.isEmpty() ? "" : segments.get(0);
            Router router;
            String area;
            if (script.startsWith("api_") && script.endsWith(".php")) {
                router = api;
                area = "api";
            } else if (script.startsWith("index_") && script.endsWith(".php")) {
                router = web;
                area = "web";
            } else if (script.equals("files")) {
                router = files;
                area = "files";
            } else {
                router = null;
                area = "";
            }
            Request request = new Request(exchange, area, segments.subList(Math.min(1, segments.size()), segments.size()), state);
            Router.Handler handler = router == null ? null : router.find(request);
            if (handler == null) {
                response = Response.error("Unknown request: " + exchange.getRequestURI().getPath(), "404");
                if (!area.equals("api")) response.status(404);
            } else {
                synchronized (state) {
                    response = handler.handle(request, state);
                }
            }
        } catch (Exception e) {
            response = Response.error("Server error: " + e, "500");
        }
        response.send(exchange);
    }

    /** Runs the server on the setting's port (or the port given) until the process ends. */
    public static void main(String[] args) throws IOException {
        StubServer server = args.length > 0
                ? new StubServer().start("127.0.0.1", Integer.parseInt(args[0]))
                : startOnSetting();
        System.out.println("stub server listening on port " + server.port());
    }
}
