package ir.apgol.teachmebank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.BaseApplication;
import app.core2.SystemUtils;
import raldalia.activities.Profile;
import raldalia.SyncService;

/**
 * The runtime permission flow (PermissionHelper → PermissionRequest → BaseActivity's result →
 * the waiting request) on the profile screen's gallery pick. On API 29+ this is the one request a
 * screen makes (storage needs none there); the app's side menu opens the avatar-only subclass
 * (BaseApplication.profileClass), so the base screen is started here directly.
 */
public class CorePermissionTest extends AppTest {

    @Test
    public void galleryPickAsksForTheImagePermissionAndOpensOnlyOnceGranted() {
        signIn("Sara", "09121112233");
        synchronized (server.state) {
            server.state.putSetting("profile_picture", "on");
        }
        BaseApplication.getInstance().ensureInitialized();
        SystemUtils.mainHandler.post(() -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        runFor(100);
        runStartedService(SyncService.class);
        waitFor("the sync reply", () -> BaseApplication.prefs.getLong("last_update", 1) > 1);
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();

        // Not held: the system is asked, and a refusal opens nothing.
        Intent asked = pickFromGallery(profile);
        answer(profile, asked, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertNull(SystemUtils.permissionRequest);

        // Asked again and granted: the waiting pick goes on to the gallery.
        asked = pickFromGallery(profile);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        answer(profile, asked, PackageManager.PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_PICK, shadowOf(profile).getNextStartedActivity().getAction());

        // Held: the gallery opens at once, without asking.
        profile.findViewById(R.id.ImgUserProfile).performClick();
        pickAction(0);
        assertEquals(Intent.ACTION_PICK, shadowOf(profile).getNextStartedActivity().getAction());
    }

    /** Taps the picture and "gallery"; returns the system's permission dialog the screen opened. */
    private static Intent pickFromGallery(Profile profile) {
        profile.findViewById(R.id.ImgUserProfile).performClick();
        pickAction(0);
        Intent asked = shadowOf(profile).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES},
                asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        return asked;
    }

    /** The system's permission dialog closes with the user's answer. */
    private static void answer(Profile profile, Intent asked, int result) {
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(profile).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
        runFor(100);
    }

    private static void pickAction(int which) {
        AlertDialog actions = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(actions.getListView()).performItemClick(which);
        runFor(100);
    }
}
