/*
 * Drives the app's own HTTP code against the stub server and checks three behaviours in one test:
 * a login reply's cookie replacing the stored session, the error JSON an unreachable port
 * produces, and the resume of a partly downloaded file. Reply keeps every result or byte reply as
 * text, so the test can poll it through waitFor, which runs the main looper, and then parse the
 * newest entry as JSON. Each step waits before it reads a Reply.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import app.attach.JsonResultTask;
import app.core.BaseApplication;
import app.core.Downloader;
import app.net.ResponseCallback;
import app.profile.ProfileApi;
import raldalia.SyncService;
import stubserver.State;

/** The HTTP layer's branches through the app's own request code (Downloader → JsonResultTask → RequestTask). */
public class CoreHttpTest extends AppTest {

    /** Collects what a request hands back. */
    static final class Reply extends ResponseCallback {
        final List<String> texts = new ArrayList<>();

        @Override
        public void onResult(String result) {
            texts.add(result);
        }

        /**
         * Bytes are decoded with the default charset, so byte replies go through the same text and
         * JSON checks as string replies.
         */
        @Override
        public void onBytes(byte[] bytes) {
            texts.add(new String(bytes));
        }

        /**
         * Parses only the newest reply and throws on an empty list, which is why every caller
         * waits for a non-empty list first.
         */
        JSONObject last() throws Exception {
            return new JSONObject(texts.get(texts.size() - 1));
        }
    }

    @Test
    public void sessionCookieErrorCodesAndResumedDownload() throws Exception {
        // A new cookie from the server replaces the stored session and goes with the next request.
        signIn("Ali", "09120000002");
        State.User other;
        synchronized (server.state) {
            other = server.state.addUser(null, "Mina", "09120000003");
            // The token maps to Mina's code, so logging in with tok1 signs Mina in on a device
            // where Ali is already signed in.
            server.state.loginTokens.put("tok1", other.code);
        }
        Reply login = new Reply();
        Downloader.createTask(login).execute(ProfileApi.loginPath("Token_Id:tok1"));
        waitFor("the login reply", () -> !login.texts.isEmpty());
        // After the login reply the request factory holds the cookie the server sent; it must
        // differ from Ali's and equal what the point file now stores.
        String newCookie = BaseApplication.requestFactory.sessionId;
        assertNotEquals(sessionCookie, newCookie);
        assertEquals(newCookie, BaseApplication.fileStorage.readPointFile());
        Reply sync = new Reply();
        // The sync goes out with that new cookie, so the com_user code in its reply shows that the
        // server saw Mina's session.
        SyncService.runUpdate(sync);
        waitFor("the sync reply", () -> !sync.texts.isEmpty());
        assertEquals(other.code, sync.last().getJSONObject("com_user").getJSONObject("user_intel").getString("code"));

        // A dead port: error JSON, 7714 on the plain path, 7712 on the path with a progress bar.
        int deadPort;
        // Binding to port 0 and then closing the socket leaves a port that nothing listens on, so
        // both requests fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        String deadUrl = "http://127.0.0.1:" + deadPort + "/api/x";
        Reply plain = new Reply();
        Downloader.createTask(plain).execute(deadUrl);
        Reply withBar = new Reply();
        JsonResultTask task = Downloader.createTask(withBar);
        // The two tasks differ only in this progress bar, and that difference alone separates code
        // 7714 from 7712.
        task.setProgressBar(new ProgressBar(app));
        task.execute(deadUrl);
        waitFor("both failures", () -> !plain.texts.isEmpty() && !withBar.texts.isEmpty());
        assertEquals(false, plain.last().getBoolean("exec"));
        assertEquals("7714", plain.last().getString("code"));
        assertEquals("7712", withBar.last().getString("code"));

        // DOWNLOAD mode resumes a partial file with Range and reports the end by broadcast.
        byte[] data = new byte[10000];
        // i times 31 varies from byte to byte, so bytes appended at the wrong offset fail the
        // whole-array comparison.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        synchronized (server.state) {
            server.state.addFile("docs/book.pdf", data);
        }
        File partial = new File(app.getFilesDir(), "book.pdf");
        // The first 4000 of the 10000 bytes are already on disk, so finishing the file means
        // fetching the other 6000 after them.
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(data, 0, 4000);
        }
        List<Intent> progress = new ArrayList<>();
        // Not exported, so only broadcasts sent from within the app reach this list.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent);
            }
        }, new IntentFilter(Downloader.ACTION_DOWNLOAD_PROGRESS), Context.RECEIVER_NOT_EXPORTED);
        String link = Downloader.getDownloadUrl("docs/book.pdf");
        Reply download = new Reply();
        Downloader.download(link, partial.getPath(), null, download);
        waitFor("the download's end", () -> !download.texts.isEmpty());

        // The first reply is the text "true", and the file must now hold all 10000 bytes in order.
        assertEquals("true", download.texts.get(0));
        assertArrayEquals(data, Files.readAllBytes(partial.toPath()));
        Intent last = progress.get(progress.size() - 1);
        assertEquals(link, last.getStringExtra("link"));
        assertTrue(last.hasExtra("download_finish"));
        // Only the last broadcast has to carry the link and the finish extra, but some broadcast
        // along the way must have reported 100.
        assertTrue(Arrays.asList(progress.stream().map(i -> i.getStringExtra("progress_update")).toArray()).contains("100"));
        assertEquals(null, Downloader.activeTask);
    }
}
