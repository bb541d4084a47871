// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a route answers. API answers are JSON with HTTP 200, failures included, because the app
 * treats any other status as a lost connection: the failure shape is the one the app's own
 * errors have, {"exec":false,"message":"...","code":"..."}. bytes() answers honour a
 * "Range: bytes=N-" header (206, or 416 past the end), which the app sends to resume a download.
 */
public final class Response {
    int status = 200;
    String contentType;
    byte[] body;
    boolean ranged;
    final List<String> cookies = new ArrayList<>();

    private Response(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }

    public static Response json(Map<String, ?> object) {
        return new Response("application/json; charset=utf-8", Json.write(object).getBytes(StandardCharsets.UTF_8));
    }

    /** The failure answer: {"exec":false,"message":message,"code":code}. */
    public static Response error(String message, String code) {
        return json(Json.obj("exec", false, "message", message, "code", code));
    }

    public static Response html(String html) {
        return new Response("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A file body; a Range request gets the part it asks for. */
    public static Response bytes(byte[] data, String contentType) {
        Response response = new Response(contentType != null ? contentType : "application/octet-stream", data);
        response.ranged = true;
        return response;
    }

    public Response status(int status) {
        this.status = status;
        return this;
    }

    /** Sets the session cookie, which the app keeps and sends with every later request. */
    public Response session(String sessionId) {
        cookies.add(StubServer.SESSION_COOKIE + "=" + sessionId + "; Path=/");
        return this;
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    void send(HttpExchange exchange) throws IOException {
        byte[] data = body;
        int code = status;
        if (ranged) {
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (m != null && m.matches()) {
                long start = Long.parseLong(m.group(1));
                long end = m.group(2).isEmpty() ? body.length - 1 : Math.min(Long.parseLong(m.group(2)), body.length - 1);
                if (start >= body.length || start > end) {
                    exchange.getResponseHeaders().add("Content-Range", "bytes */" + body.length);
                    code = 416;
                    data = new byte[0];
                } else {
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
                    code = 206;
                    data = java.util.Arrays.copyOfRange(body, (int) start, (int) end + 1);
                }
            }
        }
        exchange.getResponseHeaders().add("Content-Type", contentType);
        for (String cookie : cookies) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
        exchange.sendResponseHeaders(code, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
        exchange.close();
    }
}
