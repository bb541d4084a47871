package ir.apgol.teachmebank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.BaseApplication;
import app.core.ComponentViewer;
import app.core.Downloader;
import app.core2.SystemUtils;
import ixvoto.activities.PdfViewer;
import raldalia.SyncService;
import solravia.TeachMeLMSRouter;
import stubserver.Json;
import stubserver.State;

/**
 * ComponentViewer's post-list jobs (attachments: download with progress, open by type, decrypt
 * secure files; the purchase dialog with the gold balance: online purchase and token purchase),
 * through the LMS viewer the app opens: launcher → TeachMeLMSRouter → course → set → lessons.
 */
public class CoreViewerTest extends AppTest {
    static final String COURSE = "real_course%70%teachmebank_course";
    static final byte[] PDF = "%PDF-1.4 lesson notes".getBytes();

    TeachMeLMSRouter router;

    @Before
    @After
    public void freshScreens() {
        ModulesTest.resetModuleStatics();
    }

    /** The network comes up (or the running sync's next turn comes): the sync's reply is applied. */
    void sync() {
        long before = BaseApplication.prefs.getLong("last_update", 1);
        if (SyncService.started) {
            runFor(BaseApplication.syncIntervalMs);
        } else {
            SystemUtils.mainHandler.post(() -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
            runFor(100);
            runStartedService(SyncService.class);
        }
        waitFor("the sync reply", () -> BaseApplication.prefs.getLong("last_update", 1) > before);
        waitForStores();
        runFor(2000);
    }

    /** Starts the app signed in, syncs and taps the writing course's tile. */
    void openCourse() {
        router = ModulesTest.openRouter(this);
        sync();
        router.findViewById(R.id.Frm_LmsViewer).findViewWithTag("70").performClick();
        runFor(1000);
    }

    void tap(View view) {
        view.performClick();
        runFor(500);
    }

    static View fileRow(View post, String name) {
        for (View v : post.getTouchables()) {
            TextView text = v.findViewById(R.id.TxtFileName);
            if (text != null && name.equals(text.getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no file row " + name);
    }

    @Test
    public void attachmentsDownloadWithProgressThenOpenByTypeAndSecureOnesDecrypt() throws Exception {
        signIn("Sara", "09121112233");
        synchronized (server.state) {
            server.state.lms.addCourse("نگارش", "70", "Writing 1");
            server.state.lms.addSet(COURSE, "s70", "Season 1");
            server.state.lms.addLesson("s70", "l70", "Lesson text");
            server.state.lms.attach("l70", "notes.pdf", "application/pdf", PDF);
            server.state.lms.attach("l70", "secret.pdf", "application/pdf", State.encryptForApp(PDF));
            ((Map<String, Object>) ((Map<?, ?>) server.state.lms.items.get("l70").data.get("file")).get("secret.pdf"))
                    .put("secure", true);
            server.state.shop.putItem(Json.obj("code", "tmb_g7_download_words", "discussion", "tmb_packages",
                    "category", "tmb_packages", "title", "Writing", "price", "0"));
        }
        openCourse();
        tap(router.findViewById(R.id.Frm_LmsViewer).findViewWithTag("s70"));
        View post = router.findViewById(R.id.LinearPostsHolder).findViewWithTag("l70");

        // A missing file downloads as the one app-wide download; its row follows the broadcasts.
        View notes = fileRow(post, "notes.pdf");
        notes.performClick();
        assertEquals(Downloader.getDownloadUrl("notes.pdf"), ComponentViewer.downloadingLink);
        waitFor("the download's end", () -> ComponentViewer.downloadingLink.isEmpty());
        assertTrue(((TextView) notes.findViewById(R.id.TxtFileIntel)).getText().toString().endsWith(" | 100%"));
        assertEquals(View.INVISIBLE, notes.findViewById(R.id.ProgFileLoader).getVisibility());
        String path = BaseApplication.fileStorage.resolveFilePath("notes.pdf", "application/pdf");
        assertArrayEquals(PDF, Files.readAllBytes(new File(path).toPath()));

        // Once there, a PDF opens in the PDF viewer.
        tap(notes);
        Intent open = shadowOf(router).getNextStartedActivity();
        assertEquals(PdfViewer.class.getName(), open.getComponent().getClassName());
        assertEquals(path, open.getStringExtra("pdf"));
        assertFalse(open.hasExtra("secure"));

        // A secure file is decrypted to the type's temporary copy, which opens marked secure.
        View secret = fileRow(post, "secret.pdf");
        secret.performClick();
        waitFor("the secure download's end", () -> ComponentViewer.downloadingLink.isEmpty());
        tap(secret);
        open = shadowOf(router).getNextStartedActivity();
        assertTrue(open.hasExtra("secure"));
        assertArrayEquals(PDF, Files.readAllBytes(new File(open.getStringExtra("pdf")).toPath()));
        assertFalse(ComponentViewer.decrypting);
    }

    @Test
    public void lockedSetOffersThePurchaseByGoldOrByTokenAndTheServerDecides() {
        State.User user = signIn("Sara", "09121112233");
        synchronized (server.state) {
            user.gold = 5000;
            server.state.lms.addCourse("نگارش", "70", "Writing 1", "sets_purchable", true);
            server.state.lms.addSet(COURSE, "s70", "Season 1", "price", "3000");
            server.state.lms.addSet(COURSE, "s71", "Season 2", "price", "3000");
        }
        openCourse();

        // Gold above the price: the purchase runs on the server, then the sync, then the dialog closes.
        tap(router.findViewById(R.id.Frm_LmsViewer).findViewWithTag("s70"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button buy = dialog.findViewById(R.id.BtnRequestLoginToken);
        assertEquals(app.getString(R.string.str_purchase_exec), buy.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.BtnRequestCharge).getVisibility());
        tap(buy);
        waitFor("the purchase dialog closed", () -> !dialog.isShowing());
        assertEquals("Bought for 3000", ShadowToast.getTextOfLatestToast());
        assertEquals(2000, user.gold);
        assertTrue(server.state.lms.access.get(user.code).containsKey("s70"));
        assertEquals("2000", BaseApplication.userProfile.userIntel.optString("gold"));

        // Gold not above the price: a low-budget note, the charge button and the token purchase in the browser.
        tap(router.findViewById(R.id.Frm_LmsViewer).findViewWithTag("s71"));
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = second.findViewById(R.id.TxtItemPurchaseMessage);
        assertTrue(message.getText().toString().endsWith(app.getString(R.string.str_low_budget)));
        assertEquals(View.VISIBLE, second.findViewById(R.id.BtnRequestCharge).getVisibility());
        tap(second.findViewById(R.id.BtnRequestLoginToken));
        waitFor("the token purchase", () -> !second.isShowing());
        Intent browser = shadowOf(router).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String token = browser.getDataString().substring(browser.getDataString().lastIndexOf("Token_Id:") + 9);
        assertEquals(BaseApplication.webBaseUrl + "/lms/User/Purchase/item/3000/Token_Id:" + token, browser.getDataString());
        assertEquals(user.code, server.state.loginTokens.get(token));

        // The server has the last word: with the gold spent elsewhere since the sync the purchase is refused and
        // the dialog stays, its buttons usable again.
        synchronized (server.state) {
            user.gold = 9000;
            server.state.touch(user);
        }
        sync();
        synchronized (server.state) {
            user.gold = 100;
        }
        tap(router.findViewById(R.id.Frm_LmsViewer).findViewWithTag("s71"));
        AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
        Button retry = third.findViewById(R.id.BtnRequestLoginToken);
        tap(retry);
        waitFor("the refusal", () -> retry.isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not enough gold"));
        assertTrue(third.isShowing());
        assertEquals(100, user.gold);
    }
}
