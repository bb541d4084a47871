/*
 * Checks that the side menu header of TeachMeLMSRouter shows the profile a sync brings, and that
 * the header is filled again from the stored profile after a pause and a resume. The name and
 * picture are set on the server before the router opens, so only the sync can bring them to the
 * screen.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.core.BaseApplication;
import raldalia.SyncService;
import solravia.TeachMeLMSRouter;
import stubserver.Json;
import stubserver.State;

/** The side menu's profile header (SlidingMenuActivity) and its profile-update and image-sync receivers. */
public class CoreMenuTest extends AppTest {

    /**
     * Runs both before and after each test, so module statics set by one test never reach the
     * next.
     */
    @Before
    @After
    public void freshScreens() {
        ModulesTest.resetModuleStatics();
    }

    @Test
    public void menuHeaderFollowsTheSyncedProfileAndIsSetAgainOnResume() {
        State.User user = signIn("Sara", "09121112233");
        synchronized (server.state) {
            user.profile.put("name", "Sara Ahmadi");
            user.profile.put("writer", user.code);
            user.profile.put("pictures", Json.obj("img_teacher_female_1", "img_teacher_female_1"));
            server.state.touch(user);
        }
        TeachMeLMSRouter router = ModulesTest.openRouter(this);
        TextView name = router.slidingMenu.findViewById(R.id.TxtUserName);
        ImageView image = router.slidingMenu.findViewById(R.id.ImgUserProfile);

        // The connectivity broadcast leads to a start request for SyncService, which
        // runStartedService then runs.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runFor(100);
        runStartedService(SyncService.class);
        waitFor("the synced name in the header", () -> "Sara Ahmadi".equals(name.getText().toString()));
        assertEquals(R.drawable.img_teacher_female_1, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Back on the screen later (receivers unregistered while paused), the header is set again
        // from the stored profile.
        name.setText("");
        image.setImageDrawable(null);
        router.onPause();
        router.onResume();
        runFor(500);
        assertEquals("Sara Ahmadi", name.getText().toString());
        assertEquals(R.drawable.img_teacher_female_1, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The stored profile must also carry the signed-in user's code.
        assertEquals(user.code, BaseApplication.userProfile.getCode());
    }
}
