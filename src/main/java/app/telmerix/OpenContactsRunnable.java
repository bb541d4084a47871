/*
 * Opens the contacts screen in select mode from the activity of the listener's owning fragment.
 * SendInviteClickListener passes it as the action to run once READ_CONTACTS is granted.
 */
package app.telmerix;

import quavotec.activities.Contacts;

import android.content.Intent;

public final class OpenContactsRunnable implements Runnable {
    public final SendInviteClickListener listener;

    public OpenContactsRunnable(SendInviteClickListener sendInviteClickListener) {

        this.listener = sendInviteClickListener;
    }

    @Override
    public void run() {
        Intent intent = new Intent(listener.owner.getActivity(), Contacts.class);
        intent.putExtra("SELECT_MODE", true);
        listener.owner.getActivity().startActivity(intent);
    }
}
