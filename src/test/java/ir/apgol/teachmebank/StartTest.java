/*
 * Tests what happens at launch: a fresh install shows the intro, and a stored session is routed to
 * the LMS router. Also tests the background sync, which either applies the server's reply or signs
 * the user out when the server no longer knows the session. The sync is started by a connectivity
 * broadcast followed by runStartedService. The tests then wait on the last_update pref or on the
 * log.dat file.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;

import app.core.BaseApplication;
import app.core2.SystemUtils;
import app.http.FileStorage;
import lorretra.activities.Launcher;
import raldalia.SyncService;
import raldalia.activities.Registeration;
import solravia.TeachMeLMSRouter;
import stubserver.State;

/** The start: launcher screens, routing with a stored session, and the background sync. */
public class StartTest extends AppTest {

    @Test
    public void freshInstallShowsIntroWhoseButtonOpensRegistration() {
        Launcher launcher = startLauncher().get();

        // No one is signed in, so the first Button found in the launcher's window is the intro's
        // registration button.
        Button register = findButton(launcher.getWindow().getDecorView());
        assertNotNull("the intro has a registration button", register);
        register.performClick();

        assertEquals(Registeration.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void storedSessionRoutesToTheLmsRouterAndTheSyncAppliesTheServersReply() {
        State.User user = signIn("Sara", "09121112233");
        synchronized (server.state) {
            user.profile.put("name", "Sara Ahmadi");
            server.state.touch(user);
        }

        Launcher launcher = startLauncher().get();
        assertNotNull("the loading animation shows the logo", launcher.findViewById(R.id.ImgAppLogo));
        // The 5000 ms let the loading finish and route the stored session.
        runFor(5000);

        assertTrue(BaseApplication.initialized);
        Intent routed = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TeachMeLMSRouter.class.getName(), routed.getComponent().getClassName());
        assertEquals(sessionCookie, BaseApplication.requestFactory.sessionId);

        // The network comes up: the manifest's receiver starts the sync service.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runFor(100);
        runStartedService(SyncService.class);
        // last_update defaults to 1 here, so any larger value means a reply was applied.
        waitFor("the sync reply", () -> BaseApplication.prefs.getLong("last_update", 1) > 1);

        assertEquals("Sara Ahmadi", BaseApplication.userProfile.getProfileValue("name"));
        assertNotNull(FileStorage.readTextFromFilesDir("log.dat"));
    }

    @Test
    public void syncWithARejectedSessionSignsTheUserOut() {
        signIn("Reza", "09120000001");
        synchronized (server.state) {
            // With its sessions cleared, the server rejects the stored session. The app is
            // initialized directly, without a launcher.
            server.state.sessions.clear();
        }
        BaseApplication.getInstance().ensureInitialized();

        SystemUtils.mainHandler.post(() -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        runFor(100);
        runStartedService(SyncService.class);
        // Sign-out shows as log.dat being removed and the point file reading null.
        waitFor("log.dat removed", () -> FileStorage.readTextFromFilesDir("log.dat") == null);

        assertNull(BaseApplication.fileStorage.readPointFile());
    }

    private static Button findButton(View view) {
        // Searches depth-first in child order and returns the first Button found, or null when
        // there is none.
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
