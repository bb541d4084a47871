/*
 * Robolectric tests of the profile screens against the server whose data lives in server.state.
 * Each test clicks through real activities and dialogs and then polls with waitFor until the
 * server's records or BaseApplication's profile reflect the action, because saves, uploads and
 * pulls finish asynchronously. Changes to server.state are made inside synchronized blocks on that
 * object. signedInUser runs before every test and gives the signed-in user a name and a writer
 * code. routedIn reaches the signed-in state through the launcher, while signedInApp initializes
 * the application directly without opening a screen.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.BaseApplication;
import app.json.JsonUtils;
import app.profile.UserProfile;
import app.core2.SystemUtils;
import lorretra.activities.Launcher;
import raldalia.SyncService;
import solravia.TeachMeLMSRouter;
import stubserver.State;

/** The profile: name and avatar from the side menu, the picture upload, download and delete. */
public class ActivitiesProfileTest extends AppTest {

    /**
     * The server's own record of the signed-in user; assertions read its profile map to see what
     * the app sent.
     */
    private State.User user;

    @Before
    public void signedInUser() {
        user = signIn("Sara", "09121112233");
        // The profile is changed while holding server.state's lock, as every server-state change
        // in these tests is, so it cannot interleave with other code holding that lock.
        synchronized (server.state) {
            user.profile.put("name", "Sara");
            user.profile.put("writer", user.code);
        }
    }

    @Test
    public void nameSavedFromTheSideMenusProfileReachesTheServerAndTheMenuHeader() {
        // The route goes through the launcher because the profile is opened from the router's
        // sliding menu, whose header is checked again after saving.
        TeachMeLMSRouter router = routedIn();
        router.slidingMenu.findViewById(R.id.ImgUserProfile).performClick();
        ixvoto.activities.Profile profile = followStartedActivity(router, ixvoto.activities.Profile.class);
        assertEquals("Sara", ((EditText) profile.findViewById(R.id.EditTxt_UserName)).getText().toString());

        ((EditText) profile.findViewById(R.id.EditTxt_UserName)).setText("Sara Karimi");
        profile.findViewById(R.id.Btn_SaveProfileIntel).performClick();
        // Saving is asynchronous, so the test polls until the latest toast shows the saved
        // message.
        waitFor("the saved toast", () -> BaseApplication.getResourceString(R.string.str_intel_saved).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Sara Karimi", user.profile.get("name"));
        assertTrue(profile.findViewById(R.id.Btn_SaveProfileIntel).isEnabled());
        // The new name also reaches the side menu header, so saving refreshes the header as well
        // as the server.
        assertEquals("Sara Karimi", ((TextView) router.slidingMenu.findViewById(R.id.TxtUserName)).getText().toString());
    }

    @Test
    public void chosenAvatarIsSavedAndShown() {
        routedIn();
        // The account and profile are already loaded by routedIn, so the screen is built directly
        // instead of opened from the menu.
        ixvoto.activities.Profile profile = Robolectric.buildActivity(ixvoto.activities.Profile.class).setup().get();
        profile.findViewById(R.id.ImgUserProfile).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.ImgProfileMale).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the posted work run before the test starts polling the server.
        runFor(100);

        waitFor("the avatar on the server", () -> user.profile.get("pictures") != null);
        // The chosen avatar is stored as a map whose key and value are both its drawable name.
        assertEquals(Map.of("img_teacher_male_1", "img_teacher_male_1"), user.profile.get("pictures"));
        waitFor("the avatar in the app", () -> "img_teacher_male_1".equals(BaseApplication.userProfile.getProfilePictureName()));
        assertEquals(R.drawable.img_teacher_male_1, shadowOf(((android.widget.ImageView) profile.findViewById(R.id.ImgUserProfile)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickedPictureIsUploadedDownloadedAgainAndDeleted() throws Exception {
        synchronized (server.state) {
            // Picture actions are switched on here; sync() below carries the setting to the app.
            // Without it the click only shows the disabled toast, as the test further down checks.
            server.state.putSetting("profile_picture", "on");
        }
        signedInApp();
        sync();
        raldalia.activities.Profile profile = Robolectric.buildActivity(raldalia.activities.Profile.class).setup().get();
        File picked = new File(app.getCacheDir(), "me.png");
        byte[] image = png();
        Files.write(picked.toPath(), image);

        // The permission is granted up front, so the click leads to a started activity whose
        // result is delivered by hand below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        profile.findViewById(R.id.ImgUserProfile).performClick();
        // Index 0 of the action list starts the picker; index 1 deletes the picture, as used
        // further down.
        pickAction(0);
        // The picked file's Uri is returned as the started activity's RESULT_OK result, which
        // triggers the upload.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));

        waitFor("the upload", () -> !server.state.pictures.isEmpty());
        // The server stores the upload under a name it chooses, so the test takes the only key.
        String name = server.state.pictures.keySet().iterator().next();
        assertArrayEquals(image, server.state.pictures.get(name));
        // The stored profile names the new picture, which the screen downloads back as a file.
        File downloaded = new File(BaseApplication.fileStorage.imagePath(name));
        waitFor("the picture downloaded", downloaded::isFile);
        assertArrayEquals(image, Files.readAllBytes(downloaded.toPath()));

        profile.findViewById(R.id.ImgUserProfile).performClick();
        pickAction(1);
        waitFor("the picture deleted", () -> server.state.pictures.isEmpty());
        assertEquals(Map.of(), user.profile.get("pictures"));

        // With no picture left, deleting again does nothing.
        waitFor("the profile refreshed", () -> JsonUtils.getObject("pictures", BaseApplication.userProfile.userProfile).length() == 0);
        // A second delete is tried only after the app's profile shows an empty pictures map, so it
        // runs against a profile that has no picture left.
        profile.findViewById(R.id.ImgUserProfile).performClick();
        pickAction(1);
        // There is no change to poll for here, so the test waits a fixed time and then checks that
        // nothing reached the server.
        runFor(500);
        assertTrue(server.state.pictures.isEmpty());
    }

    @Test
    public void pictureActionsAreOffUntilTheServerTurnsThemOn() {
        signedInApp();
        raldalia.activities.Profile profile = Robolectric.buildActivity(raldalia.activities.Profile.class).setup().get();
        profile.findViewById(R.id.ImgUserProfile).performClick();
        assertEquals(BaseApplication.getResourceString(R.string.str_profile_pictures_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherUsersProfileIsPulledOnceAndKeptOnTheDevice() {
        State.User other;
        synchronized (server.state) {
            other = server.state.addUser(null, "Reza", "09350001111");
            other.profile.put("name", "Reza Karimi");
            other.profile.put("writer", other.code);
        }
        signedInApp();
        // Before the pull finishes, an unknown user is shown with the placeholder name for new
        // users.
        assertEquals(BaseApplication.getResourceString(R.string.str_new_users), UserProfile.getDisplayName(BaseApplication.userProfile.getUserByCode(other.code)));
        waitFor("the pulled profile", () -> BaseApplication.fileStorage.readUserJson(other.code) != null);

        synchronized (server.state) {
            other.profile.put("name", "changed on the server");
        }
        // The name changed on the server is not seen, because the app answers from the copy it
        // pulled and stored on the device.
        assertEquals("Reza Karimi", BaseApplication.userProfile.getNameByCode(other.code));
    }

    /** Signed in: the launcher routes to the LMS router and the app loads the account and profile. */
    private TeachMeLMSRouter routedIn() {
        Launcher launcher = startLauncher().get();
        runFor(5000);
        TeachMeLMSRouter router = followStartedActivity(launcher, TeachMeLMSRouter.class);
        waitFor("the account and profile", () -> user.code.equals(BaseApplication.userProfile.userCode)
                && BaseApplication.userProfile.userProfile != null);
        return router;
    }

    /** Signed in, the app started without a screen (the screens under the tested one are stopped). */
    private void signedInApp() {
        BaseApplication.requestFactory.sessionId = sessionCookie;
        BaseApplication.getInstance().ensureInitialized();
        waitFor("the account and profile", () -> user.code.equals(BaseApplication.userProfile.userCode)
                && BaseApplication.userProfile.userProfile != null);
    }

    /** The network comes up and the background sync brings the server's settings. */
    private void sync() {
        // The default of 1 lets an absent value still be compared; a change means the sync reply
        // was applied.
        long before = BaseApplication.prefs.getLong("last_update", 1);
        // The connectivity broadcast is posted on the main handler, so the app reacts as if the
        // network had just come up.
        SystemUtils.mainHandler.post(() -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        runFor(100);
        runStartedService(SyncService.class);
        waitFor("the sync reply", () -> BaseApplication.prefs.getLong("last_update", 1) != before);
        waitForStores();
    }

    /**
     * which is the row to click in the latest dialog's list.
     */
    private static void pickAction(int which) {
        AlertDialog actions = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(actions.getListView()).performItemClick(which);
        runFor(100);
    }

    /**
     * A real 4x4 PNG, so the uploaded and downloaded bytes can be compared exactly.
     */
    private static byte[] png() throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
