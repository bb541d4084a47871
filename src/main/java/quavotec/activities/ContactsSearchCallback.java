/*
 * Takes the code of a selected contact and, when online, shows the owner's loading view. It then
 * asks InviteActions to load stats against that code under the current game filter. The results go
 * to a ContactsResponseCallback. Offline, only a toast appears and no request is made.
 */
package quavotec.activities;

import android.content.Context;
import android.view.View;

import app.core.BaseApplication;
import app.core2.SystemUtils;
import app.telmerix.BaseGameFragment;
import app.invites.InviteActions;
import app.profile.UserProfile;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class ContactsSearchCallback extends ResponseCallback {
    public final Contacts owner;

    public ContactsSearchCallback(Contacts contacts, Context context) {
        super(context);

        owner = contacts;
    }

    @Override
    public final void onResult(String code) {
        boolean hasInternet = SystemUtils.isNetworkConnected();
        if(hasInternet) {
            owner.loadingHolder.setVisibility(View.VISIBLE);
            UserProfile userProfile = BaseApplication.userProfile;
            JSONObject user = userProfile.getUserByCode(code);

            // The response callback gets this instance so it can reach the owning Contacts screen
            // when the stats arrive.
            ResponseCallback callback = new ContactsResponseCallback(this, this.context);

            InviteActions.loadAgainstStats(owner, code, BaseGameFragment.gameFilter, callback);
        } else
            BaseApplication.toastRes(R.string.str_please_turn_on_internet);
    }

    @Override
    public final void onBytes(byte[] gifData) {
    }
}
