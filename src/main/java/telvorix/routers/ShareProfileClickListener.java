/*
 * Closes the attach-options panel and sends the user's profile as a chat message through the
 * owner's chat activity. Sending is refused with a toast when the profile picture name matches a
 * field of R.drawable. That check uses reflection, so any lookup failure leaves sharing allowed.
 */
package telvorix.routers;

import android.view.View;

import app.core.BaseApplication;

import ir.apgol.teachmebank.R;

import java.lang.reflect.Field;

public final class ShareProfileClickListener implements View.OnClickListener {
    public final TelvoRixRouterMessenger.MessengerViewerFragment owner;

    @Override
    public final void onClick(final View view) {
        if (TelvoRixRouterMessenger.MessengerViewerFragment.attachOptions.shown) {
            TelvoRixRouterMessenger.MessengerViewerFragment.attachOptions.hide();
        }
        final String flagName = BaseApplication.userProfile.getProfilePictureName();
        int uiFlags = -1;
        final Class<?> cls = R.drawable.class;
        // a positive value in the field of that name blocks sharing
        try {
            final Field declaredField = cls.getDeclaredField(flagName);
            // The field is static, so the object passed to getInt is ignored. A null or unknown
            // name throws, the exception is swallowed, and uiFlags stays -1.
            uiFlags = declaredField.getInt(declaredField);
        } catch (Exception ex2) {
        }
        if (uiFlags > 0) {
            BaseApplication.toastRes(R.string.str_internal_files_are_not_sharable);
            return;
        }
        final String message = BaseApplication.getResourceString(R.string.str_my_profile_is_a_gift_to_you);
        // The localized gift text goes along with the profile through the chat activity.
        this.owner.getChatActivity().sendProfileMessage(message);
    }

    public ShareProfileClickListener(final TelvoRixRouterMessenger.MessengerViewerFragment owner) {
        this.owner = owner;
    }
}
