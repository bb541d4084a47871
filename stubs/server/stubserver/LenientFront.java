// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * The server's front door on the app's port. The app puts codes into paths as they are, and some
 * hold a '%' that starts no escape ("cid:real_course%12%teachmebank_course"); a device's HTTP
 * client sends such a '%' as "%25", the JVM's sends it raw, and com.sun.net.httpserver refuses
 * the raw form ("400 Bad request URI"). This front takes each connection, writes such a '%' in
 * the request line as "%25", asks for one exchange per connection (Connection: close both
 * ways) and passes the bytes on to the HttpServer listening behind it.
 */
final class LenientFront {
    private final ServerSocket socket;
    private final InetSocketAddress backend;
    private final ExecutorService executor;

    LenientFront(String host, int port, InetSocketAddress backend, ExecutorService executor) throws IOException {
        this.socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(host, port));
        this.backend = backend;
        this.executor = executor;
        Thread accept = new Thread(this::accept, "stub-server-front");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() throws IOException {
        socket.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                executor.execute(() -> serve(client));
            } catch (Exception e) {
                // closed
            }
        }
    }

    private void serve(Socket client) {
        try (client; Socket server = new Socket(backend.getAddress(), backend.getPort())) {
            InputStream fromClient = client.getInputStream();
            String head = readHead(fromClient);
            if (head == null) return;
            int lineEnd = head.indexOf("\r\n");
            String requestLine = head.substring(0, lineEnd).replaceAll("%(?![0-9A-Fa-f]{2})", "%25");
            server.getOutputStream().write((requestLine + closing(head.substring(lineEnd))).getBytes(StandardCharsets.ISO_8859_1));
            server.getOutputStream().flush();
            executor.execute(() -> pipe(fromClient, server));
            InputStream fromServer = server.getInputStream();
            String reply = readHead(fromServer);
            if (reply == null) return;
            int replyEnd = reply.indexOf("\r\n");
            OutputStream toClient = client.getOutputStream();
            toClient.write((reply.substring(0, replyEnd) + closing(reply.substring(replyEnd))).getBytes(StandardCharsets.ISO_8859_1));
            fromServer.transferTo(toClient);
            toClient.flush();
        } catch (IOException e) {
            // the client or the server went away
        }
    }

    /** The header lines (from their first CRLF to the blank line) with "Connection: close". */
    private static String closing(String headers) {
        return headers.replaceAll("(?i)\r\nConnection:[^\r]*", "").replaceFirst("\r\n\r\n$", "\r\nConnection: close\r\n\r\n");
    }

    /** Bytes up to and with the first blank line, or null at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int state = 0;
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            state = (b == '\r' && (state == 0 || state == 2)) || (b == '\n' && (state == 1 || state == 3)) ? state + 1 : (b == '\r' ? 1 : 0);
            if (state == 4) return head.toString(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
        } catch (IOException e) {
            // closed
        }
    }
}
