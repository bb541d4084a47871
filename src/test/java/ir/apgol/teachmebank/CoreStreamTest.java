/*
 * Runs the download list's local stream server end to end: the link is added through the add
 * dialog, the row's popup item starts the stream, and the address copied to the clipboard is
 * fetched once whole and once as a byte range. The same popup item then stops the server, whose
 * thread must end with the running flag cleared. The test waits on the clipboard, the download
 * slot and the server thread, since each of these changes in the background.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.core.Downloader;
import app.http.DocumentLoader;
import raldalia.activities.DownloadManager;

/**
 * The download list's stream server (DownloadMenuListener → DocumentLoader/LoadTask): a local
 * HTTP server that serves the downloading file, with byte ranges once it is complete. Nothing in
 * the app starts the DownloadManager screen; it is started here as a manifest activity.
 */
public class CoreStreamTest extends AppTest {

    @Test
    public void startStreamServesTheDownloadedFileWithRangesUntilStopped() throws Exception {
        // Bytes repeat only every 251, so a range served from the wrong offset returns different
        // bytes; byte 1000, for example, holds 1000 mod 251 = 247.
        byte[] clip = new byte[300_000];
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) (i % 251);
        }
        synchronized (server.state) {
            server.state.addFile("media/clip.mp4", clip);
        }
        String link = Downloader.getDownloadUrl("media/clip.mp4");
        DownloadManager manager = Robolectric.buildActivity(DownloadManager.class).setup().get();

        // The user adds the link, then long-presses its row and starts the stream.
        shadowOf(manager).clickMenuItem(R.id.action_add_new_download);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.download_link)).setText(link);
        ((EditText) add.findViewById(R.id.save_name)).setText("clip.mp4");
        add.findViewById(R.id.btn_add).performClick();
        // Rows are found by their tag, which is the link typed into the dialog.
        manager.downloadsList.findViewWithTag(link).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.action_dl_startStream, 0);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text is the stream address, and the player intent must carry the same
        // address with the video/mp4 type.
        waitFor("the stream address", clipboard::hasPrimaryClip);
        String address = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        Intent player = shadowOf(manager).getNextStartedActivity();
        assertEquals(address, player.getDataString());
        assertEquals("video/mp4", player.getType());
        assertEquals("Stream Started", ShadowToast.getTextOfLatestToast());

        // The whole-file and range checks need all 300000 bytes on disk, so they wait until the
        // app-wide download slot is clear.
        waitFor("the download's end", () -> Downloader.activeTask == null);
        HttpURLConnection whole = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(200, whole.getResponseCode());
        assertEquals(clip.length, whole.getContentLengthLong());
        try (InputStream in = whole.getInputStream()) {
            assertArrayEquals(clip, in.readAllBytes());
        }
        HttpURLConnection part = (HttpURLConnection) new URL(address).openConnection();
        // The range 1000-1999 is inclusive, 1000 bytes in all, so the 206 reply must match
        // copyOfRange(clip, 1000, 2000), whose end is exclusive.
        part.setRequestProperty("Range", "bytes=1000-1999");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 1000-1999/" + clip.length, part.getHeaderField("Content-Range"));
        try (InputStream in = part.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(clip, 1000, 2000), in.readAllBytes());
        }

        // The same menu item stops the server.
        manager.downloadsList.findViewWithTag(link).performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_dl_startStream, 0);
        assertEquals("Stream Finished", ShadowToast.getTextOfLatestToast());
        // Both serverThread and running are read from DocumentLoader.cache; waiting for the thread
        // to die first means the running flag is read only after the server loop has ended.
        waitFor("the server's end", () -> !DocumentLoader.cache.serverThread.isAlive());
        assertFalse(DocumentLoader.cache.running);
    }
}
