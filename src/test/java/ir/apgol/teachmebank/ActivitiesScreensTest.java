/*
 * Tests the app's secondary screens as a signed-in user: settings, the web browser's downloads,
 * the download manager, PDF creation and viewing, contacts, deep links, video, photo editing and
 * the exam editor. The `@Before` method signs in "Sara" and fills her profile on the stub server.
 * Most tests build their activity directly with `Robolectric.buildActivity` and an intent carrying
 * the extras it reads. They then click views, call shadow listeners and wait on background work
 * with `waitFor`/`runFor`. When a test changes server data after start-up, it calls
 * `ensureInitialized` and then `sync()` so the app fetches the new data before going on.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ProviderInfo;
import android.provider.ContactsContract;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.attach.MediaStorage;
import app.core.BaseApplication;
import app.core2.SystemUtils;
import app.question2.ExamFileCreatorFragment;
import app.core.Downloader;
import app.question.GeneralSettingsFragment;
import lorretra.activities.Launcher;
import raldalia.activities.DownloadManager;
import raldalia.activities.ExamFileCreator;
import raldalia.activities.LinkRouter;
import raldalia.activities.PdfCreator;
import raldalia.activities.PhotoCropper;
import raldalia.activities.PhotoEditor;
import raldalia.activities.VideoPlayer;
import solravia.TeachMeLMSRouter;
import stubserver.State;

/** The screens of the fallon base: settings, web browser, download manager. */
public class ActivitiesScreensTest extends AppTest {

    /**
     * This is the stub server's record of the user signed in before each test, so tests can edit
     * that user's server-side data.
     */
    private State.User user;

    @Before
    public void signedInUser() {
        user = signIn("Sara", "09121112233");
        // Edits to `server.state` are made under its lock, like the other edits to it in these
        // tests.
        synchronized (server.state) {
            user.profile.put("name", "Sara");
            // The profile's `writer` is the user's own code.
            user.profile.put("writer", user.code);
        }
    }

    @Test
    public void settingsFromTheMenuShowTheUserTheSectionsAndTheGuide() {
        Launcher launcher = startLauncher().get();
        // This gives the launcher five seconds of run time before the router it starts is
        // followed.
        runFor(5000);
        TeachMeLMSRouter router = followStartedActivity(launcher, TeachMeLMSRouter.class);
        // The settings screen shows data from both parts of the profile, so both must have loaded
        // before it opens.
        waitFor("the account", () -> BaseApplication.userProfile.userIntel != null && BaseApplication.userProfile.userProfile != null);
        ListView routes = router.findViewById(R.id.LstRoutes);
        // The route at position 10 is the one that opens Settings. `getView` with a null
        // convertView builds a fresh row to pass as the clicked view.
        routes.performItemClick(routes.getAdapter().getView(10, null, routes), 10, 10);
        // This lets the delayed start of the settings screen run before it is followed.
        runFor(600);
        ixvoto.activities.Settings settings = followStartedActivity(router, ixvoto.activities.Settings.class);

        assertEquals("Sara", ((TextView) settings.findViewById(R.id.TxtUserName)).getText().toString());
        // `TxtLine1` holds the signed-in mobile number.
        assertEquals("09121112233", ((TextView) settings.findViewById(R.id.TxtLine1)).getText().toString());
        ((LinearLayout) settings.findViewById(R.id.Lin_SettingsListHolder)).getChildAt(0).performClick();
        runFor(400);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.Frm_FragmentViewer) instanceof GeneralSettingsFragment);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.Frm_FragmentViewer).getVisibility());

        ((LinearLayout) settings.findViewById(R.id.Lin_GuiclinesListHolder)).getChildAt(0).performClick();
        // The first guide entry starts `WebBrowser`, passing `guideUrl` in the `url` extra.
        Intent guide = shadowOf(settings).getNextStartedActivity();
        assertEquals(ixvoto.activities.WebBrowser.class.getName(), guide.getComponent().getClassName());
        assertEquals(BaseApplication.guideUrl, guide.getStringExtra("url"));
    }

    @Test
    public void browserDownloadsALinkedFileAndOpensItInThePdfViewer() {
        // These 14 bytes are served as the file; the test only checks that they arrive and are
        // opened.
        byte[] pdf = "%PDF-1.4 notes".getBytes();
        server.state.addFile("notes.pdf", pdf);
        ixvoto.activities.WebBrowser browser = Robolectric.buildActivity(ixvoto.activities.WebBrowser.class,
                new Intent(app, ixvoto.activities.WebBrowser.class).putExtra("url", Downloader.getLmsUrl("home"))).setup().get();
        // The browser loads the page named by its `url` extra.
        assertEquals(Downloader.getLmsUrl("home"), shadowOf(browser.webView).getLastLoadedUrl());

        String link = BaseApplication.directDownloadUrl + "/notes.pdf";
        // The download listener is called directly, as a WebView does for a file link. The user
        // agent and content disposition are empty, the mimetype is PDF and the length is 14.
        shadowOf(browser.webView).getDownloadListener().onDownloadStart(link, "", "", "application/pdf", pdf.length);
        // The progress text reaching "100%" is the signal that the download has finished.
        waitFor("the download", () -> "100%".equals(browser.percentView.getText().toString()));
        // The browser's `downloads` JSON is keyed by link and records the saved name under
        // `filesave`, which file storage resolves to a full path.
        File saved = new File(BaseApplication.fileStorage.resolveFilePath(
                browser.downloads.optJSONObject(link).optString("filesave"), null));
        assertTrue(saved.isFile());

        browser.downloadHolder.performClick();
        // The download holder opens a list dialog, and its first item opens the file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent viewer = shadowOf(browser).getNextStartedActivity();
        assertEquals(ixvoto.activities.PdfViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), viewer.getStringExtra("pdf"));
    }

    @Test
    public void downloadManagerAddsStartsAndDeletesADownload() throws Exception {
        byte[] data = "lesson audio".getBytes();
        server.state.addFile("lesson.mp3", data);
        DownloadManager manager = Robolectric.buildActivity(DownloadManager.class).setup().get();
        // An empty list holds a single placeholder view, the one that contains `TxtProblemTitle`.
        assertEquals(1, manager.downloadsList.getChildCount());
        assertNotNull("the empty list says so", manager.downloadsList.findViewById(R.id.TxtProblemTitle));

        // The add menu item opens `newDownloadDialog`.
        shadowOf(manager).clickMenuItem(R.id.action_add_new_download);
        AlertDialog dialog = manager.newDownloadDialog;
        assertTrue(dialog.isShowing());
        String link = BaseApplication.directDownloadUrl + "/lesson.mp3";
        ((EditText) dialog.findViewById(R.id.download_link)).setText(link);
        ((EditText) dialog.findViewById(R.id.save_name)).setText("lesson.mp3");
        dialog.findViewById(R.id.btn_start).performClick();
        // Just over a second of run time lets the download start before its row is looked up.
        runFor(1100);

        // The manager records each download's saved path in `downloadsJson`, keyed by link.
        File saved = new File(manager.downloadsJson.getJSONObject(link).getString("path"));
        // Each row is tagged with its link.
        android.widget.ImageView status = manager.downloadsList.findViewWithTag(link).findViewById(R.id.ImgFileStat);
        // The status icon turning to the play drawable marks the download as finished.
        waitFor("the download", () -> status.getDrawable() != null
                && shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.icon_media_play);
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));

        // Delete goes long-click, then the popup's delete item, then the confirmation dialog's
        // positive button.
        manager.downloadsList.findViewWithTag(link).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_dl_deleteDownload));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(100);
        assertFalse(manager.downloadsJson.has(link));
        // The saved list under `downloadsListKey` must also drop the link, not just the in-memory
        // JSON.
        assertFalse(BaseApplication.prefs.getString(manager.downloadsListKey, "").contains(link));
        // With the last download gone, the empty placeholder comes back.
        assertNotNull(manager.downloadsList.findViewById(R.id.TxtProblemTitle));
    }

    @Test
    public void pdfCreatorGetsALandscapePdfOfThePageThatTheViewersShow() throws Exception {
        PdfCreator creator = Robolectric.buildActivity(PdfCreator.class, new Intent(app, PdfCreator.class)
                .putExtra("pdf_creator_html_identifier", "<h1>Lesson 3</h1><p>Fractions</p>")).setup().get();
        // Landscape orientation is chosen, so the page box checked below is 842 by 595 points, A4
        // turned on its side.
        creator.findViewById(R.id.img_landscape).performClick();
        ((EditText) creator.findViewById(R.id.EdTxtFileName)).setText("lesson3");
        // The copy in Downloads is written before it is reported saved.
        String[] toastWhenCopied = {"not copied"};
        // Closing this stream records the latest toast. Seeing null there later proves the copy
        // was finished before the "Saved" toast appeared.
        java.io.ByteArrayOutputStream copy = new java.io.ByteArrayOutputStream() {
            @Override
            public void close() {
                toastWhenCopied[0] = ShadowToast.getTextOfLatestToast();
            }
        };
        // Robolectric's content resolver returns this stream when the app opens output on that
        // Uri.
        shadowOf(BaseApplication.appContext.getContentResolver()).registerOutputStream(android.net.Uri.parse(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), copy); // the test's first insert
        creator.findViewById(R.id.BtnSaveFile).performClick();
        // The app writes its own copy of each PDF it builds under this fixed name.
        File made = new File(BaseApplication.fileStorage.resolveFilePath("lastBuildPdfFile.pdf", null));
        waitFor("the saved toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Saved : Download/PDF/lesson3.pdf", ShadowToast.getTextOfLatestToast());
        assertEquals(null, toastWhenCopied[0]);
        assertArrayEquals(Files.readAllBytes(made.toPath()), copy.toByteArray());
        // ISO-8859-1 maps each byte to exactly one character, so the PDF's text can be searched as
        // a string.
        String pdf = new String(Files.readAllBytes(made.toPath()), "ISO-8859-1");
        // The file name appears as a PDF string, the heading as a text-show operator, and the
        // landscape page as its media box.
        assertTrue(pdf.contains("(lesson3.pdf)") && pdf.contains("(Lesson 3) Tj") && pdf.contains("[0 0 842 595]"));

        ixvoto.activities.PdfViewer viewer = Robolectric.buildActivity(ixvoto.activities.PdfViewer.class,
                new Intent(app, ixvoto.activities.PdfViewer.class).putExtra("pdf", made.getAbsolutePath())).setup().get();
        runFor(100);
        assertEquals(1, viewer.recyclerView.getAdapter().getItemCount());
        android.widget.ImageView page = viewer.recyclerView.getChildAt(0).findViewById(R.id.ImgPageView);
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) page.getDrawable()).getBitmap();
        // The rendered page is 50 pixels larger than the page in each direction: 892 by 645.
        assertEquals(842 + 50, bitmap.getWidth());
        assertEquals(595 + 50, bitmap.getHeight());

        Robolectric.buildActivity(raldalia.activities.PdfViewer.class,
                new Intent(app, raldalia.activities.PdfViewer.class).putExtra("pdf", made.getAbsolutePath())).setup();
        // This viewer's layout is static. Two children means the page and its number label, and
        // the label is second.
        waitFor("the page", () -> raldalia.activities.PdfViewer.contentLayout.getChildCount() == 2);
        assertEquals("1", ((TextView) raldalia.activities.PdfViewer.contentLayout.getChildAt(1)).getText().toString());
    }

    @Test
    public void contactsListThePhoneBookAndSearchIt() {
        // Registering `PhoneBook` under the contacts authority sends the app's contact queries to
        // it.
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneBook.class).create(info);
        // The contacts screen needs this permission to read the phone book.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        BaseApplication.getInstance().ensureInitialized();

        raldalia.activities.Contacts contacts = Robolectric.buildActivity(raldalia.activities.Contacts.class,
                new Intent(app, raldalia.activities.Contacts.class).putExtra("SELECT_MODE", true)).setup().get();
        waitFor("the phone book", () -> contacts.contactsHolder.getChildCount() == 2);
        // "0912 123 4567" is shown with the leading 0 turned into "+98 " and the spaces dropped.
        assertEquals("+98 9121234567", ((TextView) contacts.contactsHolder.getChildAt(0).findViewById(R.id.TxtUserNumber)).getText().toString());

        shadowOf(contacts).clickMenuItem(R.id.action_search_contacts);
        // "Rez" matches only Reza, so one row remains.
        contacts.searchField.setText("Rez");
        waitFor("the search", () -> contacts.contactsHolder.getChildCount() == 1);
        assertEquals("Reza", ((TextView) contacts.contactsHolder.getChildAt(0).findViewById(R.id.TxtUserName)).getText().toString());
    }

    /** The device's phone book: two contacts. */
    public static final class PhoneBook extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The query ignores the Uri, selection and order and returns both rows.
         * `MatrixCursor.addRow` requires one value per column, so the caller must ask for exactly
         * two columns, name then number.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[] {"Ali", "0912 123 4567"});
            cursor.addRow(new Object[] {"Reza", "+98 935 000 1111"});
            return cursor;
        }
        /**
         * The provider supports queries only, so the other operations do nothing.
         */
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void fallonLinkOfAPostOpensThePdfCreatorWithThePostsText() {
        synchronized (server.state) {
            // Two lessons in the same set let the second link show that the item id, not the set,
            // picks the text.
            server.state.lms.addLesson("set1", "les1", "<p>Read the notes</p>", "title", "Lesson one");
            server.state.lms.addLesson("set1", "les2", "<p>The second lesson</p>", "title", "Lesson two");
        }
        BaseApplication.getInstance().ensureInitialized();
        // After re-initialising, the sync fetches the new lessons into `lmsStore`, whose stored
        // name the link needs.
        sync();
        // The link names the activity to open, the store as `target` and the lesson id as `item`.
        String link = "fallon://activities?activity=PdfCreator&target=" + BaseApplication.lmsStore.getStoredName() + "&item=les1";
        // Inside the app, the link arrives in the `link` extra.
        LinkRouter router = Robolectric.buildActivity(LinkRouter.class, new Intent(app, LinkRouter.class).putExtra("link", link)).setup().get();

        Intent creator = shadowOf(router).getNextStartedActivity();
        assertEquals(PdfCreator.class.getName(), creator.getComponent().getClassName());
        // The lesson's HTML is passed on as the creator's input.
        assertEquals("<p>Read the notes</p>", creator.getStringExtra("pdf_creator_html_identifier"));
        // The router finishes once it has started the target screen.
        assertTrue(router.isFinishing());

        // A later link from outside the app opens its own item, not the last in-app one.
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link.replace("les1", "les2")));
        // From outside the app, the link arrives as the intent's data Uri, not as an extra.
        LinkRouter outside = Robolectric.buildActivity(LinkRouter.class, view).setup().get();
        assertEquals("<p>The second lesson</p>", shadowOf(outside).getNextStartedActivity().getStringExtra("pdf_creator_html_identifier"));
    }

    @Test
    public void videoPlayerPlaysTheFileAndBackPausesBeforeClosing() {
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class,
                new Intent(app, VideoPlayer.class).putExtra("FilePath", "/sdcard/lesson.3gp")).setup().get();
        // The player plays the path given in its `FilePath` extra.
        assertEquals("/sdcard/lesson.3gp", shadowOf(player.videoView).getVideoPath());
        // The prepared callback is called by hand, since Robolectric does not prepare media;
        // playback starts in it.
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertTrue(player.videoView.isPlaying());

        // The first back press only pauses playback; the second closes the player.
        player.onBackPressed();
        assertFalse(player.videoView.isPlaying());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void photoEditorResizesCropsInTheCropperAndSharesThePicture() throws Exception {
        File photo = new File(app.getCacheDir(), "page.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // A 40-by-20 picture makes the resize ratio easy to follow.
            android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class,
                new Intent(app, PhotoEditor.class).putExtra("photo", photo.getAbsolutePath())).setup().get();
        // The editor writes every edit to this path, which the test decodes after each step.
        String edited = MediaStorage.defaultImagePath();

        editor.findViewById(R.id.BtnImgResize).performClick();
        assertEquals("40", ((EditText) editor.findViewById(R.id.EdTxtImgWidth)).getText().toString());
        // Focus on the width field makes a change there update the height: 20 of 40 is half, so
        // the height 20 becomes 10.
        editor.findViewById(R.id.EdTxtImgWidth).requestFocus();
        ((EditText) editor.findViewById(R.id.EdTxtImgWidth)).setText("20");
        assertEquals("linked sides keep the ratio", "10", ((EditText) editor.findViewById(R.id.EdTxtImgHeight)).getText().toString());
        editor.findViewById(R.id.BtnImgResizeApply).performClick();
        assertEquals(20, android.graphics.BitmapFactory.decodeFile(edited).getWidth());

        editor.findViewById(R.id.BtnImgCrop).performClick();
        // The crop button starts `PhotoCropper`, and the cropper's result is handed back to the
        // editor by hand.
        Intent crop = shadowOf(editor).getNextStartedActivity();
        PhotoCropper cropper = Robolectric.buildActivity(PhotoCropper.class, crop).setup().get();
        shadowOf(cropper).clickMenuItem(R.id.crop_image_menu_crop);
        assertTrue(cropper.isFinishing());
        shadowOf(editor).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        int croppedWidth = android.graphics.BitmapFactory.decodeFile(edited).getWidth();
        // The cropper's default frame is narrower than the 20-pixel picture.
        assertTrue(croppedWidth < 20);
        assertEquals(croppedWidth, ((android.graphics.drawable.BitmapDrawable) editor.imageView.getDrawable()).getBitmap().getWidth());

        // Sharing waits for the server's switch and goes to the app the module names.
        editor.findViewById(R.id.BtnImgDone).performClick();
        // Sharing is off until the server's `android_file_share_enabled` setting is "1"; until
        // then a toast says so.
        assertEquals(BaseApplication.getResourceString(R.string.str_sharing_temporary_disabled), ShadowToast.getTextOfLatestToast());
        synchronized (server.state) {
            // The switch is turned on at the server, then fetched by re-initialising and syncing.
            server.state.putSetting("android_file_share_enabled", "1");
        }
        BaseApplication.getInstance().ensureInitialized();
        sync();
        // A package with `sharePackage`'s name is installed so the share intent can target it.
        android.content.pm.PackageInfo target = new android.content.pm.PackageInfo();
        target.packageName = BaseApplication.sharePackage;
        shadowOf(app.getPackageManager()).installPackage(target);
        editor.findViewById(R.id.BtnImgDone).performClick();
        // The share starts once the check finishes, so the test waits for it to appear before
        // reading it.
        waitFor("the share", () -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(BaseApplication.sharePackage, share.getPackage());
    }

    @Test
    public void photoEditorCompressesAPictureOverTheLimitToTheGivenKilobytes() throws Exception {
        android.graphics.Bitmap noise = android.graphics.Bitmap.createBitmap(256, 256, android.graphics.Bitmap.Config.ARGB_8888);
        // Random colours with a fixed seed make a picture that PNG cannot shrink much, so the
        // saved edit exceeds 100 KB every run.
        java.util.Random random = new java.util.Random(7);
        for (int x = 0; x < 256; x++) {
            for (int y = 0; y < 256; y++) noise.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
        }
        File photo = new File(app.getCacheDir(), "noise.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            noise.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class,
                new Intent(app, PhotoEditor.class).putExtra("photo", photo.getAbsolutePath())).setup().get();
        File edited = new File(MediaStorage.defaultImagePath());
        assertTrue(edited.length() > 100 * 1024);

        ((EditText) editor.findViewById(R.id.EdTxtImgMaxSize)).setText("40");
        editor.findViewById(R.id.BtnImgCompress).performClick();
        // The progress bar hiding and a toast appearing together mark the end of compression.
        waitFor("the compression", () -> editor.findViewById(R.id.PrgImgCompress).getVisibility() == View.GONE
                && ShadowToast.getTextOfLatestToast() != null);
        // Compressed, then handed on to sharing (off until the server turns it on).
        assertEquals(BaseApplication.getResourceString(R.string.str_sharing_temporary_disabled), ShadowToast.getTextOfLatestToast());
        assertTrue(edited.length() + " bytes", edited.length() <= 40 * 1024);
    }

    @Test
    public void examFileCreatorOpensItsEditorAndAsksBeforeDroppingAnExam() throws Exception {
        // These static fields are read when the editor is created, so they are set before the
        // activity is built. A non-empty exam makes back ask first.
        ExamFileCreatorFragment.finishOnSave = false;
        ExamFileCreatorFragment.currentExam = new org.json.JSONObject().put("q1", "{}");
        ExamFileCreator creator = Robolectric.buildActivity(ExamFileCreator.class).setup().get();
        assertTrue(creator.getCurrentFragment() instanceof ExamFileCreatorFragment);

        // Back only asks at first, and the activity closes after the positive answer.
        creator.onBackPressed();
        assertFalse(creator.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(100);
        assertTrue(creator.isFinishing());
    }

    /** The network comes up and the background sync brings the server's data. */
    private void sync() {
        // The connectivity broadcast is posted on the main handler, so the app receives it on its
        // looper during the run below.
        SystemUtils.mainHandler.post(() -> app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)));
        runFor(100);
        // The broadcast starts `SyncService`, which is run here.
        runStartedService(raldalia.SyncService.class);
        // `last_update` is read with 1 as the default, so any value above 1 means a sync reply was
        // stored.
        waitFor("the sync reply", () -> BaseApplication.prefs.getLong("last_update", 1) > 1);
        waitForStores();
    }
}
