/*
 * Robolectric tests that sign a user in, let the launcher hand over to the LMS router, and then
 * drive the router through its sliding menu, its options-menu items and its home list while a stub
 * server supplies the data. The static helpers openRouter, sync and tapRoute are shared with the
 * tools tests. Each test calls openRouter first. It calls sync only after seeding the server
 * state. It reads results from started activities, from the latest dialog or toast, and from the
 * screens' static fields. resetModuleStatics runs around every test because those statics outlive
 * any one activity and would carry one test's mode, course or chat into the next. Each step that
 * posts work is followed by runFor or waitFor so that work runs before the asserts.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.BaseApplication;
import app.core2.SystemUtils;
import app.exam2.AboutFragment;
import app.exam2.ExamsFragment;
import app.lms.views.LmsBaseFragment;
import app.lms.views.LmsRouterActivity;
import app.messenger.BaseMessengerActivity;
import app.obrivo.ObriVoFragment;
import app.profile.UserProfile;
import commerce.BaseCommerceActivity;
import ixvoto.activities.Settings;
import lorretra.activities.Launcher;
import raldalia.SyncService;
import solravia.CourseHomeFragment;
import solravia.TeachMeLMSRouter;
import stubserver.State;
import telvorix.activities.ActivitySidaPointsPusher;
import telvorix.routers.RouterTempCommerce;
import telvorix.routers.TelvoRixRouterMessenger;

/** The module's main screen: the LMS router, its sliding menu and routes, its options menu. */
public class ModulesTest extends AppTest {

    /** The screens' statics as a fresh process has them (before) and leaves them (after). */
    @Before
    @After
    public void freshScreens() {
        // Running in both @Before and @After means even a failing test leaves the statics cleared
        // for whatever test runs next.
        resetModuleStatics();
    }

    /**
     * Package-private and static so that ModulesToolsTest, in the same package, clears exactly the
     * same fields; a new static field of screen state in these classes belongs here too.
     */
    static void resetModuleStatics() {
        // The fourth-run test asserts that currentMode is still 0 after a blocked course tap, so 0
        // has to be the starting value as well.
        LmsBaseFragment.currentMode = 0;
        LmsBaseFragment.currentSetId = null;
        LmsRouterActivity.currentCourseId = null;
        CourseHomeFragment.selectedCourseCode = null;
        CourseHomeFragment.pendingScrollTag = null;
        CourseHomeFragment.runCounted = false;
        // badge reads the options menu through this static, so clearing it keeps a test from
        // reading the menu of an earlier test's router.
        TeachMeLMSRouter.optionsMenu2 = null;
        // The route test asserts currentChatId is null after route 4 and offline is true after
        // route 6, so both must start from these values.
        BaseMessengerActivity.currentChatId = null;
        BaseCommerceActivity.offline = false;
    }

    /** A signed-in user starts the app: the launcher routes to the LMS router. */
    static TeachMeLMSRouter openRouter(AppTest test) {
        // The 5000 ms run gives the launcher time to start the router before followStartedActivity
        // looks for that start.
        Launcher launcher = test.startLauncher().get();
        runFor(5000);
        return test.followStartedActivity(launcher, TeachMeLMSRouter.class);
    }

    /** The app's sync (started by the network coming up, then every syncIntervalMs) applies the server's reply. */
    static void sync(AppTest test) {
        // The value is read first so the wait below can tell that a new reply was applied: the
        // sync has to store a larger value than this one.
        long before = BaseApplication.prefs.getLong("last_update", 1);
        // A service already started by an earlier sync in the same test syncs again on its own
        // after syncIntervalMs, so it is only waited for; otherwise the sync is started the way
        // the app starts it.
        if (SyncService.started) {
            runFor(BaseApplication.syncIntervalMs);    // the running service's next round
        } else {
            // The connectivity broadcast is posted to the main handler so its receivers run on the
            // main looper; runFor(100) delivers it before SyncService is run.
            SystemUtils.mainHandler.post(() -> test.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
            runFor(100);
            test.runStartedService(SyncService.class);
        }
        // Once the stored time rises, waitForStores and the 2000 ms run let the reply's data reach
        // the stores and the screens before the caller asserts.
        waitFor("the sync reply", () -> BaseApplication.prefs.getLong("last_update", 1) > before);
        waitForStores();
        runFor(2000);
    }

    /** Opens the sliding menu and taps the route at position; the menu closes, the route runs. */
    static void tapRoute(TeachMeLMSRouter router, int position) {
        // The menu is asserted shown before the tap and hidden after it, so every route a test
        // taps also checks that the menu closes.
        shadowOf(router).clickMenuItem(R.id.action_menu_slider);
        assertTrue("the menu shows", router.slidingMenu.isMenuShowing());
        ListView routes = router.findViewById(R.id.LstRoutes);
        // getChildAt takes a child index, so it equals the adapter position only while the list is
        // shown from its first row.
        routes.performItemClick(routes.getChildAt(position), position, routes.getItemIdAtPosition(position));
        assertFalse("the menu closes", router.slidingMenu.isMenuShowing());
        // 1500 ms lets the route's fragment swap, dialog or activity start run before the caller
        // checks it.
        runFor(1500);
    }

    /**
     * The points badge is the title of the action_points item in the static options menu, for
     * example "10" on a first run.
     */
    private static String badge(TeachMeLMSRouter router) {
        return TeachMeLMSRouter.optionsMenu2.findItem(R.id.action_points).getTitle().toString();
    }

    @Test
    public void signedInUserGetsTheRouterWithItsHomeSlidingMenuAndPointsBadge() {
        signIn("Sara", "09121112233");
        TeachMeLMSRouter router = openRouter(this);

        // The router opens on the course home, with the tools-list string as the action bar title.
        assertTrue(router.getCurrentFragment() instanceof CourseHomeFragment);
        assertEquals(router.getString(R.string.str_tools_list), router.getActionBar().getTitle());
        // A first run without an earlier install's marker (log2.dat) gives 10 access points.
        assertEquals("10", badge(router));

        // The route list can be found while it is hidden; its parent panel is INVISIBLE until the
        // slider item is clicked.
        View menu = router.findViewById(R.id.LstRoutes);
        assertEquals(View.INVISIBLE, ((View) menu.getParent()).getVisibility());
        shadowOf(router).clickMenuItem(R.id.action_menu_slider);
        assertTrue(router.slidingMenu.isMenuShowing());
        assertEquals(View.VISIBLE, ((View) menu.getParent()).getVisibility());
        // Twelve routes, at positions 0 through 11, which are the positions the route test taps.
        assertEquals(12, ((ListView) menu).getCount());
        // Back closes the menu first and leaves the screen open.
        router.onBackPressed();
        assertFalse(router.slidingMenu.isMenuShowing());
        assertFalse(router.isFinishing());
    }

    @Test
    public void everyMenuRouteReachesItsScreenOrDialog() {
        signIn("Sara", "09121112233");
        TeachMeLMSRouter router = openRouter(this);

        // Routes 1, 9 and 0 swap fragments inside the router, which stays the current activity.
        tapRoute(router, 1);
        assertTrue(router.getCurrentFragment() instanceof ObriVoFragment);
        assertEquals(router.getString(R.string.str_search_data), router.getActionBar().getTitle());
        tapRoute(router, 9);
        assertTrue(router.getCurrentFragment() instanceof AboutFragment);
        tapRoute(router, 0);
        assertTrue(router.getCurrentFragment() instanceof CourseHomeFragment);

        // The quiz route asks which: the online quizzes list, or the quiz creator (route MyOnlineExams).
        tapRoute(router, 2);
        // Item 0 of the chooser opens the quizzes list; route 2 is tapped again below for item 1
        // because choosing an item dismisses the chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        runFor(1000);
        assertTrue(router.getCurrentFragment() instanceof ExamsFragment);
        tapRoute(router, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        runFor(1000);
        assertTrue(router.getCurrentFragment() instanceof CourseHomeFragment.MyExamsFragment);
        assertEquals(router.getString(R.string.str_quiz_creator), router.getActionBar().getTitle());

        tapRoute(router, 3);
        // Routes 3 to 6 start other activities instead of swapping fragments, and each one is
        // followed right after its tap.
        ActivitySidaPointsPusher sida = followStartedActivity(router, ActivitySidaPointsPusher.class);
        assertNotNull(sida.findViewById(R.id.BtnSidaPusher));
        tapRoute(router, 4);
        TelvoRixRouterMessenger messenger = followStartedActivity(router, TelvoRixRouterMessenger.class);
        // The plain messenger route opens with no chat selected, unlike route 5 below.
        assertNull(BaseMessengerActivity.currentChatId);
        // Finishing the messenger puts the router back in front before the next tap.
        messenger.finish();
        // Products: the messenger opens in its locked "Products" channel.
        tapRoute(router, 5);
        followStartedActivity(router, TelvoRixRouterMessenger.class);
        assertEquals("Products", BaseMessengerActivity.currentChatId);
        // Affiliate: the shop router in its offline (affiliations) entry.
        tapRoute(router, 6);
        assertTrue(BaseCommerceActivity.offline);
        followStartedActivity(router, RouterTempCommerce.class);

        tapRoute(router, 7);
        // Route 7's dialog copies the link on its positive button, and the toast confirms the
        // copy.
        AlertDialog web = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(router.getString(R.string.str_web_version), shadowOf(web).getTitle());
        web.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(100);
        assertEquals(router.getString(R.string.str_link_copyed), ShadowToast.getTextOfLatestToast());
        tapRoute(router, 8);
        assertEquals(router.getString(R.string.str_sources), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        tapRoute(router, 10);
        // Settings is checked only as the next started intent and is not followed.
        assertEquals(Settings.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());

        // Exit ends the app: every screen of the task finishes and the process exits.
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission but throws on checkExit, so the app's System.exit
        // becomes an exception and the JVM running the tests keeps going.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The SecurityException from the exit check cuts tapRoute short, so reaching fail
            // means exit was never called.
            tapRoute(router, 11);
            fail("the app did not exit");
        } catch (SecurityException expected) {
            // The router has already been told to finish by the time exit is called.
            assertTrue(router.isFinishing());
        } finally {
            // Restoring the earlier manager in finally keeps this override out of later tests,
            // whether or not exit was reached.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void accessDialogOffersAnAdOnlyAtZeroAndTheAdServiceNeverRewards() {
        signIn("Sara", "09121112233");
        TeachMeLMSRouter router = openRouter(this);

        shadowOf(router).clickMenuItem(R.id.action_points);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message ends with the current count, which is 10 on a first run.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(" 10"));
        // While points remain, the positive button only shows a toast saying they must reach zero
        // first.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(100);
        assertEquals(router.getString(R.string.str_access_counts_must_reach_zero), ShadowToast.getTextOfLatestToast());

        // The points are used up: now the dialog waits for a rewarded ad, which never loads.
        UserProfile.addRewards(0);
        TeachMeLMSRouter.updateMenuPoints();
        assertEquals(router.getString(R.string.num_0), badge(router));
        shadowOf(router).clickMenuItem(R.id.action_points);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(500);
        // The latest dialog after the click is the ad-loading one; it is still showing at 500 ms
        // and gone 6000 ms later, replaced by the failure toast.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading.isShowing());
        runFor(6000);
        assertFalse(loading.isShowing());
        assertEquals("Loading Ads Failed", ShadowToast.getTextOfLatestToast());
        // The failed ad leaves the count at zero, so no reward was given.
        assertEquals(router.getString(R.string.num_0), badge(router));
    }

    @Test
    public void theHomeShowsTheCoursesOfTheSubjectsTheUserKeepsVisible() {
        signIn("Sara", "09121112233");
        // The server state is shared with the stub server, so every change to it here holds its
        // lock.
        synchronized (server.state) {
            server.state.lms.addCourse("ریاضی", "m1", "Math 1");
            server.state.lms.addCourse("نگارش", "w7", "Writing 1");
        }
        TeachMeLMSRouter router = openRouter(this);
        sync(this);
        View home = router.findViewById(R.id.LinearPostsHolder);
        // Each course tile on the home carries its course code as its view tag, which is how both
        // tiles are found.
        assertNotNull(home.findViewWithTag("m1"));
        assertNotNull(home.findViewWithTag("w7"));

        // The subjects dialog: math is turned off; on closing the home shows the rest.
        shadowOf(router).clickMenuItem(R.id.action_subjects);
        AlertDialog subjects = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(router.getString(R.string.lms_select_subject), shadowOf(subjects).getTitle());
        runFor(100);                                    // the list lays out its checked rows
        // Row 0 unchecks the first subject; the change takes effect when the dialog is dismissed.
        shadowOf(subjects).clickOnItem(0);
        subjects.dismiss();
        runFor(1500);
        // The holder is looked up again after the dismissal rather than reusing the earlier
        // reference, since the home may have been redrawn.
        home = router.findViewById(R.id.LinearPostsHolder);
        assertNull(home.findViewWithTag("m1"));
        assertNotNull(home.findViewWithTag("w7"));
    }

    @Test
    public void fromTheFourthRunUnreadMessagesComeBeforeOpeningACourse() {
        State.User sara = signIn("Sara", "09121112233");
        // Three earlier starts of the app were counted.
        BaseApplication.savePrefInt(BaseApplication.execCheckKey("RunCounter"), 3);
        // A channel post from a second user gives the signed-in user exactly one unread message.
        synchronized (server.state) {
            State.User ali = server.state.addUser(null, "Ali", "09120000002");
            server.state.chat.addChat("Channels", "news", "School news", ali.code, sara.code);
            server.state.chat.post(ali.code, "news", "A new lesson is out");
            server.state.lms.addCourse("ریاضی", "m1", "Math 1");
        }
        TeachMeLMSRouter router = openRouter(this);
        sync(this);

        // With unread messages, tapping the course tile shows the read-your-messages toast and
        // leaves currentMode at 0 instead of opening the course.
        router.findViewById(R.id.LinearPostsHolder).findViewWithTag("m1").performClick();
        runFor(500);
        assertEquals(router.getString(R.string.str_pealse_read_your_messages), ShadowToast.getTextOfLatestToast());
        assertEquals(0, LmsBaseFragment.currentMode);
        // The home now has a notice row tagged new_messages_view; its text is the unread count,
        // here 1, followed by the new-message string.
        View notice = router.findViewById(R.id.LinearPostsHolder).findViewWithTag("new_messages_view");
        assertEquals("1 " + router.getString(R.string.str_new_message),
                ((TextView) notice.findViewById(R.id.TxtPinnedMessage)).getText().toString());
        // Tapping the notice starts the messenger.
        notice.performClick();
        followStartedActivity(router, TelvoRixRouterMessenger.class);
    }
}
