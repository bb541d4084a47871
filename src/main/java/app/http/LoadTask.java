/*
 * Serves one local file over HTTP to players on this device. run binds a server socket on host at
 * a system-chosen port, publishes the URL on the UI thread, then accepts connections until the
 * shared StreamServerState stops running. Each connection gets its own thread running serve, which
 * parses a Range header, writes the reply head and copies bytes. DocumentLoader.cache must hold
 * the state before run starts, and its file and task tell serve whether the file is still growing.
 */
package app.http;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * The local stream server's thread (DocumentLoader.load starts it): listens on host at a free
 * port, hands "http://host:port/<file name>" to the callback on the UI thread, and serves the
 * state's file to every connection until the state stops running. While the download that writes
 * the file goes on, a reply follows the file as it grows; a finished file is served with its
 * length and byte ranges.
 */
public final class LoadTask implements Runnable {
    public final String host;
    public final Activity activity;
    public final DocumentLoader.LoadCallback callback;

    public LoadTask(String host, Activity activity, DocumentLoader.LoadCallback callback) {
        this.host = host;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        final StreamServerState state = DocumentLoader.cache;
        ServerSocket server;
        try {
            // Port 0 lets the system choose a free port; the socket listens only on host's
            // address, with a backlog of 8.
            server = new ServerSocket(0, 8, InetAddress.getByName(host));
            // The one-second accept timeout lets the loop recheck running and interruption at
            // least once a second.
            server.setSoTimeout(1000);
        } catch (IOException e) {
            Log.e("x4.c", "Server could not start: " + e);
            return;
        }
        // Running is set before the URL goes out, so the first connection is served rather than
        // cut off.
        state.serverThread = Thread.currentThread();
        state.running = true;
        // Uri.encode percent-encodes the name, so "my file.pdf" becomes "my%20file.pdf".
        final String url = "http://" + host + ":" + server.getLocalPort() + "/" + Uri.encode(state.file.getName());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(url);
            }
        });
        while (state.running && !Thread.currentThread().isInterrupted()) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                // Any other accept failure, such as the socket being closed, ends the server.
                break;
            }
            // One thread per connection keeps a slow player from holding up accept.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(state, socket);
                }
            }).start();
        }
        // Clearing running also makes every open serve loop stop after its current chunk.
        state.running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    static void serve(StreamServerState state, Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            // The request line is read and dropped, so every path gets the same file.
            String line = reader.readLine();
            long from = 0, to = -1;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                String lower = line.toLowerCase();
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    // The -1 limit keeps an empty end. "bytes=500-" gives from 500 and to -1, and
                    // "bytes=-500" gives from 0 and to 500.
                    String[] range = lower.substring(lower.indexOf("bytes=") + 6).trim().split("-", -1);
                    from = range[0].length() == 0 ? 0 : Long.parseLong(range[0].trim());
                    to = range.length > 1 && range[1].trim().length() > 0 ? Long.parseLong(range[1].trim()) : -1;
                }
            }
            OutputStream out = socket.getOutputStream();
            String mime = FileStorage.getMimeType(state.file.getName());
            boolean growing = state.isGrowing();
            long length = state.file.length();
            StringBuilder head = new StringBuilder();
            if (growing) {
                head.append("HTTP/1.1 200 OK\r\n");
                // While growing, the range is ignored and no length is sent, since the final size
                // is unknown.
                from = 0;
                to = -1;
            } else {
                // For a 1000-byte file and "bytes=200-", to becomes 999. The reply is then 206
                // with Content-Length 800 and Content-Range bytes 200-999/1000.
                if (to < 0 || to >= length) {
                    to = length - 1;
                }
                boolean partial = from > 0 || to < length - 1;
                head.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
                // Math.max keeps the length at 0 when from lies past to.
                head.append("Content-Length: ").append(Math.max(0, to - from + 1)).append("\r\n");
                if (partial) {
                    head.append("Content-Range: bytes ").append(from).append("-").append(to).append("/").append(length).append("\r\n");
                }
                head.append("Accept-Ranges: bytes\r\n");
            }
            head.append("Content-Type: ").append(mime == null ? "application/octet-stream" : mime).append("\r\n");
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            RandomAccessFile file = new RandomAccessFile(state.file, "r");
            file.seek(from);
            byte[] buffer = new byte[8192];
            long position = from;
            while (state.running && (to < 0 || position <= to)) {
                // With a range, each read is capped so it never passes to.
                int max = to < 0 ? buffer.length : (int) Math.min(buffer.length, to - position + 1);
                int count = file.read(buffer, 0, max);
                if (count > 0) {
                    out.write(buffer, 0, count);
                    position += count;
                } else if (to < 0 && state.isGrowing()) {
                    // The file has no new bytes yet but the download goes on, so the loop waits
                    // and tries again.
                    Thread.sleep(200);
                } else if (to < 0 && position < state.file.length()) {
                    // The download finished after the last read but left bytes past position, so
                    // the loop reads again.
                    continue;
                } else {
                    break;
                }
            }
            file.close();
            out.flush();
        } catch (Exception e) {
            // the player closed the connection or the file went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
