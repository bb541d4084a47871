/*
 * Tests the lesson posts of the LMS module: which links appear and how they open, and the gates
 * that spend fuel (the actions_fuel_left preference), spend access points (MiniDatabase's counter)
 * or wait for an ad, as well as PDF intro merging, share limits and favourites. seedLesson signs a
 * user in and creates a course with one lesson, and open() walks router, course tile and season,
 * then returns the lesson's PostView. Module settings are changed on the stub server and only take
 * effect after sync(), often followed by reloadFragment. freshScreens clears the module's static
 * screen state around every test.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.attach.MiniDatabase;
import app.core.BaseApplication;
import app.profile.UserProfile;
import ixvoto.activities.WebBrowser;
import solravia.PostView;
import solravia.TeachMeBankConfig;
import solravia.TeachMeLMSRouter;
import stubserver.Json;
import stubserver.State;

/** Lesson posts of the module (solravia.PostView): link rules and the fuel/ad/access gates. */
public class ModulesPostTest extends AppTest {
    /** The writing course's tile code (not two hex digits: the app sends form values unencoded). */
    static final String TILE = "w7";
    /**
     * The course key that the season is added to; it contains TILE.
     */
    static final String COURSE = "real_course%w7%teachmebank_course";
    /**
     * VIDEO's host opens directly with "?direct=1"; PAGE's host opens in the internal browser;
     * SITE_A and SITE_B share a host that spends access points.
     */
    static final String VIDEO = "http://www.aparat.com/v/abc";
    static final String PAGE = "http://www.example.org/lesson";
    static final String SITE_A = "http://learnsite.example/a";
    static final String SITE_B = "http://learnsite.example/b?x=1";

    /**
     * Set by open() or openRouter; post() and started() read it, so they need one of those to run
     * first.
     */
    TeachMeLMSRouter router;
    State.User user;

    /**
     * Runs before and after each test so static screen state neither leaks in from a previous test
     * nor leaks out of this one.
     */
    @Before
    @After
    public void freshScreens() {
        ModulesTest.resetModuleStatics();
    }

    void sync() {
        ModulesTest.sync(this);
    }

    /**
     * A free writing course (subject 7: its package is none of the six grade packages, whose
     * purchase lifts the fuel and ad gates) with one lesson; open() takes the user to it.
     */
    void seedLesson(Object... lessonFields) {
        user = signIn("Sara", "09121112233");
        synchronized (server.state) {
            server.state.lms.addCourse("نگارش", TILE, "Writing 1");
            server.state.lms.addSet(COURSE, "s70", "Season 1");
            server.state.lms.addLesson("s70", "l70", "Lesson text", lessonFields);
            // A price-0 shop item in the tmb_packages category for subject 7 (the g7 in its code).
            server.state.shop.putItem(Json.obj("code", "tmb_g7_download_words", "discussion", "tmb_packages",
                    "category", "tmb_packages", "title", "Writing", "price", "0"));
        }
    }

    PostView openLesson(Object... lessonFields) {
        seedLesson(lessonFields);
        return open();
    }

    PostView open() {
        router = ModulesTest.openRouter(this);
        sync();
        // The course tile is tagged with TILE and the season with "s70"; each click is followed by
        // time for the next fragment to load.
        router.findViewById(R.id.Frm_LmsViewer).findViewWithTag(TILE).performClick();
        runFor(1000);
        router.findViewById(R.id.Frm_LmsViewer).findViewWithTag("s70").performClick();
        runFor(1000);
        return post();
    }

    PostView post() {
        // Looked up again on each call because reloadFragment replaces the post views.
        return (PostView) router.findViewById(R.id.LinearPostsHolder).findViewWithTag("l70");
    }

    /** What the app started last (from the router or, through the app context, elsewhere), or null. */
    Intent started() {
        // Each call takes the next started intent and so consumes it; null means nothing was
        // started.
        Intent intent = shadowOf(router).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static int fuel() {
        // -1 when the fuel has never been stored.
        return BaseApplication.prefs.getInt("actions_fuel_left", -1);
    }

    void tap(View view) {
        view.performClick();
        // Gives the work posted by the click time to run.
        runFor(300);
    }

    @Test
    public void linksShowByTheModuleSettingsVideoHostsOpenDirectlyOthersInTheInternalBrowser() {
        // The link field is a JSON object that maps each URL to its label.
        PostView post = openLesson("link", "{\"" + VIDEO + "\":\"Video\",\"" + PAGE + "\":\"Page\"}");
        assertEquals("without tmb_android_show_links the links stay hidden",
                View.GONE, post.findViewWithTag(VIDEO).getVisibility());

        // The admin turns the links and the internal browser on: the sync hands the module its settings.
        server.state.putModuleSetting("tmb_android_show_links", "1");
        server.state.putModuleSetting("tmb_android_internal_browser", "1");
        sync();
        // The sync stores the new settings, and the reload rebuilds the post so the links take
        // them into account.
        router.reloadFragment();
        runFor(1500);
        post = post();
        assertEquals(View.VISIBLE, post.findViewWithTag(VIDEO).getVisibility());

        int fuel = fuel();
        tap(post.findViewWithTag(VIDEO));
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(VIDEO + "?direct=1", open.getDataString());
        // Each link opened costs one unit of fuel: fuel - 1 after the first, fuel - 2 after the
        // second.
        assertEquals(fuel - 1, fuel());
        tap(post.findViewWithTag(PAGE));
        open = started();
        assertEquals(WebBrowser.class.getName(), open.getComponent().getClassName());
        // Other hosts open in the internal browser with the URL unchanged as its extra.
        assertEquals(PAGE, open.getStringExtra("url"));
        assertEquals(fuel - 2, fuel());
    }

    @Test
    public void learnsiteLinksSpendAccessPointsAndWithNoneLeftNewOnesShowTheAccessDialog() {
        server.state.putModuleSetting("tmb_android_show_links", "1");
        server.state.putModuleSetting("android_rewarded_ads", "on");
        // Links last opened before the current period (or never) need an access point again.
        server.state.putModuleSetting("period_stamp", System.currentTimeMillis() / 1000 - 3600);
        PostView post = openLesson("link", "{\"" + SITE_A + "\":\"A\",\"" + SITE_B + "\":\"B\"}");
        // Access points before any link is opened.
        int points = (int) MiniDatabase.getCounter();

        tap(post.findViewWithTag(SITE_A));
        assertEquals(SITE_A + "?direct=1", started().getDataString());
        // The first opening of a link spends one point.
        assertEquals(points - 1, (int) MiniDatabase.getCounter());
        // The same link within ten days costs nothing more.
        tap(post.findViewWithTag(SITE_A));
        assertEquals(SITE_A + "?direct=1", started().getDataString());
        assertEquals(points - 1, (int) MiniDatabase.getCounter());

        // No points left: a link not opened before stops at the access dialog; the earlier one still opens.
        UserProfile.addRewards(0);
        tap(post.findViewWithTag(SITE_B));
        // Nothing is started; the access dialog stops the link instead.
        assertNull(started());
        AlertDialog access = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(router.getString(R.string.str_count_access), shadowOf(access).getTitle());
        access.dismiss();
        tap(post.findViewWithTag(SITE_A));
        // A link already opened in this period still opens with no points left.
        assertEquals(SITE_A + "?direct=1", started().getDataString());
    }

    @Test
    public void withoutFuelLinksAndCopiesWaitForAnAdThatNeverComesUntilAPackageIsBought() {
        server.state.putModuleSetting("tmb_android_show_links", "1");
        PostView post = openLesson("link", "{\"" + VIDEO + "\":\"Video\"}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        View row = post.findViewWithTag(VIDEO);

        tap(row.findViewById(R.id.ImgLinkCopy));
        // The copy puts the label, a blank line and the URL on the clipboard; clearing it
        // afterwards lets the later check see that no copy happened.
        assertEquals("Video\n\n" + VIDEO, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clipboard.clearPrimaryClip();

        // With no fuel left, open, copy and share all have to wait.
        BaseApplication.savePrefInt("actions_fuel_left", 0);
        String wait = router.getString(R.string.str_action_will_activate_after_ads_or_purchase);
        tap(row);
        assertNull(started());
        assertEquals(wait, ShadowToast.getTextOfLatestToast());
        tap(row.findViewById(R.id.ImgLinkCopy));
        assertTrue(!clipboard.hasPrimaryClip());
        tap(row.findViewById(R.id.ImgLinkShare));
        assertNull(started());

        // A user who bought any grade package is spared the gates.
        synchronized (server.state) {
            server.state.shop.putItem(Json.obj("code", "tmb_g1_delete_ads", "discussion", "tmb_packages",
                    "category", "tmb_packages", "title", "No ads", "price", "50000", "iVirtual", true));
            // Granting a grade package (grade 1 here, while the course is subject 7) and syncing
            // lifts the gate.
            server.state.shop.grant(user, "tmb_g1_delete_ads");
        }
        sync();
        tap(row);
        assertEquals(VIDEO + "?direct=1", started().getDataString());
        // With a grade package the link opens without spending fuel, which stays at 0.
        assertEquals(0, fuel());

        // Offline the link only asks for the internet.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Capabilities without any transport count as no internet.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        tap(row);
        assertNull(started());
        assertEquals(router.getString(R.string.str_please_turn_on_internet), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The module's PDF opening (TeachMeBankConfig.openPdf, behind the file menu's page dialog,
     * whose page count needs the platform's PdfRenderer, which the Robolectric host lacks): with
     * the intro setting the file is rebuilt with the asset pdf/tmb.pdf merged in front.
     */
    @Test
    public void pdfsOpenWithTheIntroPageInFrontWhileTheSettingIsOn() throws Exception {
        signIn("Sara", "09121112233");
        router = ModulesTest.openRouter(this);
        sync();
        // A two-page PDF written to where the app stores this file.
        File lesson = new File(BaseApplication.fileStorage.resolveFilePath("notes.pdf", "application/pdf"));
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.save(lesson);
        }
        File[] opened = new File[1];
        // Captures the file that would be opened instead of starting a viewer.
        TeachMeBankConfig.FileOpener opener = new TeachMeBankConfig.FileOpener() {
            @Override
            public void open(Activity activity, File file) {
                opened[0] = file;
            }
        };

        TeachMeBankConfig.openPdf(lesson, router, opener);
        // Gives openPdf time to finish; without the setting it hands over the same file.
        runFor(1300);
        assertEquals("without the setting the file opens as it is", lesson, opened[0]);

        server.state.putModuleSetting("tmb_android_attach_intro_pdf_file", "1");
        sync();
        opened[0] = null;
        TeachMeBankConfig.openPdf(lesson, router, opener);
        waitFor("the prepared pdf", () -> opened[0] != null);
        // The opened file has one page more than the lesson, while the lesson file itself keeps
        // its two pages, so the merge writes a new file.
        assertEquals(3, pages(opened[0]));
        assertEquals(2, pages(lesson));
    }

    private static int pages(File file) throws Exception {
        try (PDDocument doc = PDDocument.load(file)) {
            return doc.getNumberOfPages();
        }
    }

    /** Opens the row's file menu (a long press) and picks the item. */
    void fileMenu(View row, int itemId) {
        row.performLongClick();
        // The menu built by the long press is the latest popup; its item is picked by calling the
        // listener directly.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        runFor(500);
    }

    /** The lesson's first file row of the holder, downloaded by a tap. */
    View downloadedFile(PostView post, int holder, String name, String type, int size) {
        // The first tap on a file row downloads it; the test waits until the local file has the
        // expected size.
        View row = ((ViewGroup) post.findViewById(holder)).getChildAt(0);
        tap(row);
        File local = new File(BaseApplication.fileStorage.resolveFilePath(name, type));
        waitFor("the download", () -> local.length() == size);
        runFor(500);
        // Reads the row again from the current post, so the caller gets the view shown after the
        // download.
        return ((ViewGroup) post().findViewById(holder)).getChildAt(0);
    }

    @Test
    public void sharingAFileCountsAgainstTheFreeSharesThenSpendsFuelThenWaitsForAnAd() {
        server.state.putModuleSetting("android_file_share_enabled", "1");
        // One free share for a new user, then 20 units of fuel for each further share.
        server.state.lms.putSetting("tmb_allow_share_count_new_user", "1");
        server.state.lms.putSetting("tmb_share_save_fuel_spending", "20");
        // Files are shared with the school messenger the app names (sharePackage), installed here.
        PackageInfo shad = new PackageInfo();
        shad.packageName = BaseApplication.sharePackage;
        shad.applicationInfo = new ApplicationInfo();
        shad.applicationInfo.packageName = shad.packageName;
        // Installs the app named by sharePackage so the share intent has a target.
        shadowOf(app.getPackageManager()).installPackage(shad);
        seedLesson();
        byte[] notes = "notes".getBytes();
        server.state.lms.attach("l70", "notes.zip", "application/zip", notes);
        View row = downloadedFile(open(), R.id.Lin_PostPdfHolder, "notes.zip", "application/zip", notes.length);
        int fuel = fuel();

        // Shares after the first (the limit) cost 20 units of fuel each, down to none.
        int[] fuelAfter = {fuel, fuel, fuel - 20, 0};
        for (int share = 0; share < 4; share++) {
            fileMenu(row, R.id.fllfm_share_file);
            assertNotNull("share " + share, started());
            assertEquals(fuelAfter[share], fuel());
        }
        // A fifth share with no fuel is refused with the wait-for-ad message.
        fileMenu(row, R.id.fllfm_share_file);
        assertNull(started());
        assertEquals(router.getString(R.string.str_sharing_will_activate_after_ads_or_purchase), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGroupWithoutAdsMarksFavouriteFilesByADoubleTap() {
        seedLesson();
        synchronized (server.state) {
            server.state.lms.attach("l70", "notes.pdf", "application/pdf", "%PDF-1.4 x".getBytes());
            server.state.shop.putItem(Json.obj("code", "tmb_g7_delete_ads", "discussion", "tmb_packages",
                    "category", "tmb_packages", "title", "No ads", "price", "50000", "iVirtual", true));
            // A no-ads package for grade 7, matching the course's subject, is granted to the user.
            server.state.shop.grant(user, "tmb_g7_delete_ads");
        }
        PostView post = open();
        View row = ((ViewGroup) post.findViewById(R.id.Lin_PostPdfHolder)).getChildAt(0);
        row.performClick();
        // Two quick clicks on a file row form a double tap, which marks the file as a favourite.
        row.performClick();
        ImageView heart = row.findViewById(R.id.ImgFavorite);
        assertEquals(View.VISIBLE, heart.getVisibility());

        router.reloadFragment();
        runFor(1500);
        heart = ((ViewGroup) post().findViewById(R.id.Lin_PostPdfHolder)).getChildAt(0).findViewById(R.id.ImgFavorite);
        // The favourite survives a rebuild of the fragment.
        assertEquals("kept as a favourite", View.VISIBLE, heart.getVisibility());
        tap(heart);
        // A tap on the heart removes the favourite.
        assertEquals(View.GONE, heart.getVisibility());
    }
}
