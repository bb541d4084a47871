/*
 * Handles the contact option of the attach panel: hides the panel, then starts a picker for a
 * phone entry through one of two routes.
 */
package bravitra.routers;

import android.content.Intent;
import android.view.View;

import app.core2.SystemUtils;

import app.messenger.BaseMessengerActivity;

public final class PickContactListener implements View.OnClickListener {
    /**
     * Starts the picker on versions below 30, so the result arrives at this fragment.
     */
    public final BraviTraMessengerRouter.MessengerFragment messenger;

    @Override
    public void onClick(View v) {
        if (BraviTraMessengerRouter.MessengerFragment.attachOptionsPanel.shown)
            BraviTraMessengerRouter.MessengerFragment.attachOptionsPanel.hide();

        Intent contactIntent = new Intent(Intent.ACTION_PICK);
        // This type is the phone-number content type, so the picker lists phone entries rather
        // than whole contacts.
        contactIntent.setType("vnd.android.cursor.dir/phone_v2");
        // From SDK 30 the shared contactPickerLauncher is used; below that, the result comes back
        // with request code 252525.
        if (SystemUtils.isSdkAtLeast(30)) {
            BaseMessengerActivity.contactPickerLauncher.launch(contactIntent);
        } else {
            messenger.startActivityForResult(contactIntent, 252525);
        }
    }

    public PickContactListener(BraviTraMessengerRouter.MessengerFragment messenger) {
        this.messenger = messenger;
    }
}
