/*
 * Receives head-to-head stats for a searched contact. A null result shows a no-response toast.
 * Otherwise it stores the JSON in VsStatsFragment's static field and switches the owner to its
 * loading view. After 500 ms it posts ContactsFragmentShower to display a new fragment. Byte and
 * string results are ignored.
 */
package quavotec.activities;

import android.content.Context;
import android.view.View;

import app.core2.BaseApplication;
import app.core2.SystemUtils;
import app.ui.handlers.ContactsFragmentShower;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class ContactsResponseCallback extends ResponseCallback {
    public final ContactsSearchCallback searchCallback;

    public ContactsResponseCallback(ContactsSearchCallback searchCallback, Context context) {
        super(context);
        this.searchCallback = searchCallback;
    }

    @Override
    public final void onJson(final JSONObject result) {
        if(result == null) {
            BaseApplication.toastRes(R.string.str_no_server_response);
        } else {
            // This must happen before the fragment binds its views, because it is built with the
            // no-argument constructor and reads only this static field.
            Contacts.VsStatsFragment.opponentData = result;

            final Contacts contacts = searchCallback.owner;

            Contacts.VsStatsFragment fragment = new Contacts.VsStatsFragment();

            // The loading view is shown and the action frame hidden while the delayed fragment
            // display is pending.
            contacts.loadingHolder.setVisibility(View.VISIBLE);
            contacts.actionManagerFrame.setVisibility(View.INVISIBLE);

            SystemUtils.mainHandler.postDelayed(new ContactsFragmentShower(contacts, fragment), 500);
        }
    }

    @Override
    public final void onBytes(byte[] gifData) {
    }

    @Override
    public final void onResult(String token) {
    }
}
