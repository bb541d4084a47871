// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as the app sends it: <base>/<script>/<segments...>, where a segment "name:value" is a
 * parameter and the others name the route (matched segments) and its arguments (args, the plain
 * segments after the route). params also holds the query string and the form body, either
 * x-www-form-urlencoded ("k[x]=v" keys kept as they are, see group()) or multipart/form-data,
 * whose file parts go to files. The app does not URL-encode its form values, so only valid %XX
 * escapes are decoded and '+' stays '+'.
 */
public final class Request {

    /** A file part of a multipart body. */
    public static final class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    /** "api" (the API script), "web" (the index script) or "files" (the files host). */
    public final String area;
    /** All path segments after the script, parameters included. */
    public final List<String> segments = new ArrayList<>();
    /** The plain (non name:value) segments. */
    public final List<String> plain = new ArrayList<>();
    /** Plain segments after the matched route (set by the router). */
    public List<String> args = new ArrayList<>();
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    /** Every value of a field sent more than once under a name ending in "[]" (params keeps the last). */
    public final Map<String, List<String>> lists = new LinkedHashMap<>();
    public final Map<String, String> cookies = new LinkedHashMap<>();
    /** The session cookie's value, or null. */
    public final String sessionId;
    /** The user of the session, or null without a valid session. */
    public final State.User user;
    final HttpExchange exchange;

    Request(HttpExchange exchange, String area, List<String> pathSegments, State state) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.area = area;
        for (String segment : pathSegments) {
            segments.add(segment);
            int colon = segment.indexOf(':');
            if (colon > 0) {
                params.put(segment.substring(0, colon), segment.substring(colon + 1));
            } else {
                plain.add(segment);
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query);
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length > 0 && contentType != null) {
            String lower = contentType.toLowerCase();
            if (lower.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType);
            } else if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        sessionId = cookies.get(StubServer.SESSION_COOKIE);
        user = state.userBySession(sessionId);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String value = params.get(name);
        return value != null ? value : fallback;
    }

    /** The parameter as a number, or fallback when it is missing or not a number. */
    public long longParam(String name, long fallback) {
        try {
            return Long.parseLong(params.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The "ui" parameter: json (default), html or file. */
    public String ui() {
        return param("ui", "json");
    }

    /** The entries sent as prefix[x]=v, as x -> v: group("new-msg") of "new-msg[text]=hi" gives {text=hi}. */
    public Map<String, String> group(String prefix) {
        Map<String, String> group = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String key = e.getKey();
            if (key.startsWith(prefix + "[") && key.endsWith("]")) {
                group.put(key.substring(prefix.length() + 1, key.length() - 1), e.getValue());
            }
        }
        return group;
    }

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(decode(key), decode(value));
        }
    }

    /** Decodes valid %XX escapes (as UTF-8) and leaves everything else as it is. */
    static String decode(String s) {
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length && hex(bytes[i + 1]) >= 0 && hex(bytes[i + 2]) >= 0) {
                out.write(hex(bytes[i + 1]) * 16 + hex(bytes[i + 2]));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    private void parseMultipart(byte[] body, String contentType) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) return;
        String boundary = contentType.substring(at + 9).trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next;
            if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') contentEnd -= 2;
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
            String name = headerAttribute(headers, "name");
            String fileName = headerAttribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    String type = null;
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
                    }
                    files.put(name, new Upload(fileName, type, content));
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                    if (name.endsWith("[]")) lists.computeIfAbsent(name, k -> new ArrayList<>()).add(params.get(name));
                }
            }
            pos = next;
        }
    }

    /** name="..." from a Content-Disposition line ("name" does not match "filename"). */
    private static String headerAttribute(String headers, String attribute) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)(?:^|[;\\s])" + attribute + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
