/*
 * Tests phone-number registration from the intro screen against the stub server in `server`,
 * driving each screen through Robolectric clicks and shadows. `openRegistration` goes from the
 * intro `Launcher` into `Registeration`. `sendNumber` and `enterCode` then walk the dialogs in a
 * fixed order: confirm, wait for the server's reply dialog, then OK it. Both helpers find each
 * dialog as the latest one `ShadowAlertDialog` recorded, so no other dialog may open between
 * steps. The tests read the stub server's state and the files `log.dat` and `log2.dat`: they
 * expect `log2.dat` when the number already has an account and `log.dat` after a successful
 * sign-in.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.BaseApplication;
import app.http.FileStorage;
import lorretra.activities.Launcher;
import raldalia.activities.Registeration;
import solravia.TeachMeLMSRouter;
import stubserver.State;

/** Registration from the intro screen: phone number, one-time code, sign-in, and into the app. */
public class ActivitiesRegistrationTest extends AppTest {

    @Test
    public void newNumberRegistersWithTheSmsCodeAndTheLauncherRoutesIntoTheApp() {
        Registeration registration = openRegistration();
        sendNumber(registration, "09121234567");
        // The stub server keeps the code it would have sent by SMS, keyed by number, so the test
        // reads it from there.
        String code = server.state.smsCodes.get("09121234567");
        assertNull("a new number is not reported as an existing user", FileStorage.readTextFromFilesDir("log2.dat"));

        enterCode(registration, code);
        assertTrue(registration.isFinishing());
        assertNotNull(FileStorage.readTextFromFilesDir("log.dat"));
        State.User user = server.state.userByMobile("09121234567");
        assertNotNull("the server made the account", user);

        // This is the `raldalia` launcher that registration starts, not the imported `lorretra`
        // one, so its name is written out in full.
        raldalia.activities.Launcher launcher = followStartedActivity(registration, raldalia.activities.Launcher.class);
        // Five seconds of run time pass before the launcher's next started activity is read.
        runFor(5000);
        assertEquals(TeachMeLMSRouter.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // Initialising the app fetched the account and, with no profile on the server, made one.
        waitFor("the account and the new profile", () -> user.code.equals(BaseApplication.userProfile.userCode)
                && user.profile.containsKey("name"));
        // An account with no profile gets the `str_new_users` text as its name.
        assertEquals(BaseApplication.getResourceString(R.string.str_new_users), user.profile.get("name"));
    }

    @Test
    public void wrongCodeKeepsTheUserOnTheCodeScreenAndAKnownNumberIsRemembered() {
        server.state.addUser(null, "Ali", "09120000000");
        Registeration registration = openRegistration();
        sendNumber(registration, "09120000000");
        assertNotNull("the server said the number has an account", FileStorage.readTextFromFilesDir("log2.dat"));

        String code = server.state.smsCodes.get("09120000000");
        // This picks a code that cannot be the real one: if the server's code is "11111", "22222"
        // is sent, otherwise "11111".
        enterCode(registration, code.equals("11111") ? "22222" : "11111");
        // A rejected code leaves the screen open, writes no sign-in file and starts nothing.
        assertFalse(registration.isFinishing());
        assertNull(FileStorage.readTextFromFilesDir("log.dat"));
        assertNull(shadowOf(registration).getNextStartedActivity());
    }

    @Test
    public void aVersionTheServerNoLongerServesIsStoppedAtRegistrationAndAtTheNextStart() {
        // With this flag, the stub server answers that this app version must be updated.
        server.state.updateRequired = true;
        Registeration registration = openRegistration();
        ((EditText) registration.findViewById(R.id.InpPhone_numb)).setText("09121234567");
        // These steps are written out instead of calling `sendNumber`, because that helper asserts
        // that the code screen appears, and here it never does.
        registration.findViewById(R.id.ChbxPrivacy).performClick();
        registration.findViewById(R.id.BtnCheckNumber).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the version dialog", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()
                .equals(BaseApplication.getResourceString(R.string.core_update_required_title)));
        // The `last_otp_request` preference is never written, so the screen never waits for a
        // code.
        assertFalse("no code is waited for", BaseApplication.prefs.contains("last_otp_request"));

        AlertDialog atRegistration = ShadowAlertDialog.getLatestAlertDialog();
        startLauncher();
        // A different dialog object proves that the launcher raised its own update dialog, and
        // that the one left over from registration is not simply still the latest.
        assertNotSame(atRegistration, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(BaseApplication.getResourceString(R.string.core_update_required_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private Registeration openRegistration() {
        Launcher launcher = startLauncher().get();
        // The search starts at the activity's content root, so the first Button in the layout is
        // the one clicked.
        button(launcher.findViewById(android.R.id.content)).performClick();
        return followStartedActivity(launcher, Registeration.class);
    }

    /** The intro screen's (only) button. */
    private static Button button(View view) {
        // The search is depth-first in child order and returns the first Button it meets. If none
        // is found it returns null, and `openRegistration` then fails on `performClick`.
        if (view instanceof Button) return (Button) view;
        // The loop condition checks `instanceof` on every pass, so a leaf view that is not a
        // Button skips the loop and gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Types the number, accepts the privacy terms, confirms it and OKs the server's reply. */
    private void sendNumber(Registeration registration, String number) {
        ((EditText) registration.findViewById(R.id.InpPhone_numb)).setText(number);
        registration.findViewById(R.id.ChbxPrivacy).performClick();
        // This checks that accepting the terms leaves the send button enabled before it is
        // clicked.
        assertTrue(registration.findViewById(R.id.BtnCheckNumber).isEnabled());
        registration.findViewById(R.id.BtnCheckNumber).performClick();
        // The confirmation dialog is kept so that the wait below can tell when a different dialog,
        // the server's reply, has replaced it.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the server's reply", () -> ShadowAlertDialog.getLatestDialog() != confirm);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short run lets the activity switch to the code-entry layout before the check below.
        runFor(100);
        assertNotNull("the code screen shows", registration.findViewById(R.id.EdtTxt_OtpAccept));
    }

    /** Types the code, sends it and OKs the server's reply. */
    private void enterCode(Registeration registration, String code) {
        ((EditText) registration.findViewById(R.id.EdtTxt_OtpAccept)).setText(code);
        registration.findViewById(R.id.BtnSendOTP).performClick();
        // This is the latest dialog from before the server answers. If none was ever shown it is
        // null, and the wait ends as soon as any dialog appears.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        waitFor("the server's reply", () -> ShadowAlertDialog.getLatestDialog() != before);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(100);
    }
}
