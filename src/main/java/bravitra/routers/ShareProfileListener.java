/*
 * Handles the profile option of the attach panel: hides the panel, then has the fragment's chat
 * activity send a profile message with a localized text. It refuses, with a toast, when the
 * profile picture name matches a field of R.drawable.
 */
package bravitra.routers;

import android.view.View;

import app.core.BaseApplication;



import ir.apgol.teachmebank.R;

import java.lang.reflect.Field;

public final class ShareProfileListener implements View.OnClickListener {
    public final BraviTraMessengerRouter.MessengerFragment messenger;

    @Override
    public void onClick(View v) {
        if (BraviTraMessengerRouter.MessengerFragment.attachOptionsPanel.shown)
            BraviTraMessengerRouter.MessengerFragment.attachOptionsPanel.hide();

        String profilePicture = BaseApplication.userProfile.getProfilePictureName();

        // a picture bundled with the app is a field of R.drawable and can't be shared
        int resourceId = -1;
        try {
            Class samplePicsClass = R.drawable.class;
            Field resourceField =
                    samplePicsClass.getDeclaredField(profilePicture);
            // getInt on a static field ignores its argument; any failure, such as no field by that
            // name, keeps -1, so the message is sent.
            resourceId = resourceField.getInt(resourceField);
        } catch (Exception e) {

        }

        // Only a positive id, meaning a matching drawable field, blocks sharing.
        if (resourceId > 0) {
            BaseApplication.toastRes(R.string.str_internal_files_are_not_sharable);
            return;
        }

        String message = BaseApplication.getResourceString(R.string.str_my_profile_is_a_gift_to_you);
        messenger.getChatActivity().sendProfileMessage(message);
    }

    public ShareProfileListener(BraviTraMessengerRouter.MessengerFragment messenger) {
        this.messenger = messenger;
    }
}
