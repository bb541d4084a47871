/*
 * Closes the attach-options panel, then opens the system picker for a contact phone number. On API
 * 30 and above it uses the activity-wide contactPickerLauncher; on older versions the owner
 * fragment starts the pick for a result.
 */
package telvorix.routers;

import android.content.Intent;
import android.view.View;

import app.core2.SystemUtils;
import app.messenger.BaseMessengerActivity;

public final class PickContactClickListener implements View.OnClickListener {
    /**
     * Fragment that starts the pick, and so receives its result, on API levels below 30.
     */
    public final TelvoRixRouterMessenger.MessengerViewerFragment owner;

    @Override
    public final void onClick(final View view) {
        if (TelvoRixRouterMessenger.MessengerViewerFragment.attachOptions.shown) {
            TelvoRixRouterMessenger.MessengerViewerFragment.attachOptions.hide();
        }
        final Intent intent = new Intent("android.intent.action.PICK");
        // The phone_v2 directory type makes the picker list phone-number entries rather than whole
        // contacts.
        intent.setType("vnd.android.cursor.dir/phone_v2");
        // API 30+ uses the registered contactPickerLauncher. Older versions use request code 252525,
        // which the owner's result handling must match.
        if (SystemUtils.isSdkAtLeast(30)) {
            BaseMessengerActivity.contactPickerLauncher.launch(intent);
        } else {
            this.owner.startActivityForResult(intent, 252525);
        }
    }

    public PickContactClickListener(final TelvoRixRouterMessenger.MessengerViewerFragment owner) {
        this.owner = owner;
    }
}
