/*
 * Handles the contact popup menu, where the anchor view's tag holds the contact id that each
 * action uses. Compare passes the id to the contacts' selector. Chats stores it as the current
 * chat id and opens the messenger router. Invite sends a game invite whose reply goes to
 * InviteResponseHandler.
 */
package contactsui;

import bravitra.routers.BraviTraMessengerRouter;

import quavotec.activities.Contacts;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.telmerix.FriendlyOffersFragment;
import app.messenger.BaseMessengerActivity;

import ir.apgol.teachmebank.R;

import java.io.IOException;

public final class ContactsMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final Contacts contacts;
    public final View anchor;
    public ContactsMenuListener(Contacts contacts, View anchor) { this.contacts = contacts; this.anchor = anchor; }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.cam_compare) {
            try {
                int PLACEHOLDER = Contacts.PLACEHOLDER_FLAG;
                // An IOException from the selector is rethrown unchecked, because onMenuItemClick
                // cannot declare it.
                contacts.contactSelector.onResult(anchor.getTag().toString());
            } catch (IOException e) { throw new RuntimeException(e); }
        } else if (item.getItemId() == R.id.cam_chats) {
            Intent intent = new Intent(contacts, BraviTraMessengerRouter.class);
            BaseMessengerActivity.currentChatId = anchor.getTag().toString();
            contacts.startActivity(intent);
        } else if (item.getItemId() == R.id.cam_invite) {
            String toId = anchor.getTag().toString();
            FriendlyOffersFragment.sendGameInvite(contacts, new InviteResponseHandler(), toId);
        }
        // Returns false in every branch, so the click is reported as not consumed.
        return false;
    }
}
