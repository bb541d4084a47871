/*
 * Exercises the launcher as a token provider and as a token consumer, the version dialog that a
 * sync demanding an update leaves for the next start, and two routers that Android restores before
 * the app is initialised. Each test arranges the server state under its lock, drives activities
 * and services through Robolectric, and waits on files, toasts or server maps that the app updates
 * in the background. Setting BaseApplication.initialized back to false between steps plays a new
 * process, because AppTest resets the statics only before each test.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.BaseApplication;
import app.core2.SystemUtils;
import app.http.FileStorage;
import lorretra.activities.Launcher;
import raldalia.SyncService;
import solravia.TeachMeLMSRouter;
import stubserver.State;

/**
 * The launcher's token login (provider and consumer), the update marker's version dialog and the
 * screens that Android restores before the app has started.
 */
public class CoreLauncherTest extends AppTest {

    @Test
    public void tokenFromASignedInLauncherSignsAnotherDeviceIn() throws Exception {
        State.User sara = signIn("Sara", "09121112233");

        // Another app asks this one for a login token.
        Intent ask = new Intent(Intent.ACTION_MAIN).putExtra("Request_New_Login_Token", true);
        // The extra makes the launcher show its app list instead of routing; runFor(3000) runs any
        // posts delayed up to three seconds before the list is looked up.
        Launcher provider = Robolectric.buildActivity(Launcher.class, ask).setup().get();
        runFor(3000);
        ListView apps = provider.findViewById(R.id.LstAppsList);
        assertNotNull("the token request screen", apps);
        ((android.view.ViewGroup) apps.getParent()).getChildAt(3).performClick();
        waitFor("the token reply", provider::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(provider).getResultCode());
        Intent result = shadowOf(provider).getResultIntent();
        // The result extra is keyed by this app's package name and holds JSON whose Token field
        // the server maps to Sara's code.
        String token = new JSONObject(result.getStringExtra(provider.getPackageName())).getString("Token");
        assertEquals(sara.code, server.state.loginTokens.get(token));

        // A signed-out device gets the token back as the result of its request (55446).
        FileStorage.deleteFile(FileStorage.filesDir + "/log.dat");
        FileStorage.deleteFile(FileStorage.filesDir + "/" + BaseApplication.fileStorage.usersDir + "/"
                + BaseApplication.fileStorage.pointFile);
        BaseApplication.requestFactory.sessionId = null;
        BaseApplication.initialized = false;
        Launcher consumer = startLauncher().get();
        // The saved result intent is fed back under request code 55446, as if the other app had
        // returned it.
        consumer.onActivityResult(55446, Activity.RESULT_OK, result);
        waitFor("log.dat written", () -> FileStorage.readTextFromFilesDir("log.dat") != null);

        String session = BaseApplication.fileStorage.readPointFile();
        // The stored cookie has the form name=value; the part after '=' must be a server session
        // for Sara, and the token map must be empty because the token was spent.
        assertEquals(sara.code, server.state.sessions.get(session.substring(session.indexOf('=') + 1)));
        assertTrue(server.state.loginTokens.isEmpty());

        // The same token again (one-time) and an empty result are refused.
        consumer.onActivityResult(55446, Activity.RESULT_OK, result);
        // Replaying the spent token ends in the failure toast, while a cancelled result with null
        // data shows the empty-data toast at once, with no wait.
        waitFor("the refusal", () -> app.getString(R.string.str_action_faild).equals(ShadowToast.getTextOfLatestToast()));
        consumer.onActivityResult(55446, Activity.RESULT_CANCELED, null);
        assertEquals("Error : Empty Data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncReplyUpdateLeavesAMarkerThatShowsTheVersionDialogAtTheNextStart() {
        signIn("Reza", "09120000001");
        synchronized (server.state) {
            // The next sync reply will demand an update.
            server.state.updateRequired = true;
        }
        BaseApplication.getInstance().ensureInitialized();
        // Posted to the main handler, so the broadcast goes out when runFor drains the looper; the
        // started SyncService is then run by runStartedService.
        SystemUtils.mainHandler.post(() -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        runFor(100);
        runStartedService(SyncService.class);
        String marker = BaseApplication.fileStorage.updateFileName;
        waitFor("the update marker", () -> FileStorage.readTextFromFilesDir(marker) != null);

        // Starting again with the marker on disk must show the version dialog and must not route
        // on to TeachMeLMSRouter.
        BaseApplication.initialized = false;
        Launcher launcher = startLauncher().get();
        runFor(3000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the version dialog", dialog);
        assertTrue(dialog.isShowing());
        assertFalse("no routing to the app", shadowOf(launcher).peekNextStartedActivity() != null
                && TeachMeLMSRouter.class.getName().equals(shadowOf(launcher).peekNextStartedActivity().getComponent().getClassName()));

        // The positive button opens updateApkUrl through an ACTION_VIEW intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(100);
        Intent download = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(BaseApplication.updateApkUrl, download.getDataString());
    }

    @Test
    public void screensRestoredBeforeTheAppStartsHandOverToTheLauncher() {
        for (Class<? extends Activity> screen : java.util.Arrays.<Class<? extends Activity>>asList(
                TeachMeLMSRouter.class, telvorix.routers.TelvoRixRouterMessenger.class)) {
            BaseApplication.initialized = false; // each in a fresh process
            Activity restored = Robolectric.buildActivity(screen).setup().get();
            assertTrue(restored.isFinishing());
            assertEquals(raldalia.activities.Launcher.class.getName(),
                    shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
            // A second pop of the queue returns null, so each restored screen starts exactly one
            // activity.
            assertNull("one hand-over", shadowOf(restored).getNextStartedActivity());
        }
    }
}
