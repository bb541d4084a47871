/*
 * Click handlers for sending invites. The main listener caps the offers list at 8 rows, then opens
 * the contacts screen in select mode, asking for READ_CONTACTS first when it is missing. The
 * nested listener resends a stored invite whose code is the clicked view's tag, after checking the
 * open-match limit.
 */
package app.telmerix;

import quavotec.activities.Contacts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.storage.PermissionRequest;
import app.core2.SystemUtils;
import app.core.BaseApplication;
import app.core.ItemBase;
import app.invites.InviteActions;
import app.invites.InviteAppBase;
import app.invites.InviteSendCallback;
import app.json.JsonUtils;
import app.http.PermissionGrantChecker;
import app.http.PermissionHelper;
import app.http.RationaleChecker;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class SendInviteClickListener implements View.OnClickListener {
    /**
     * Gives access to the fragment's activity and its offers list; OpenContactsRunnable reaches
     * the activity through it too.
     */
    public final FriendlyOffersFragment owner;

    public SendInviteClickListener(FriendlyOffersFragment friendlyOffersFragment) {

        this.owner = friendlyOffersFragment;
    }

    @Override
    public void onClick(View v) {
        // The count is of rows in the list adapter, which includes a placeholder row when no
        // offers exist.
        if(owner.offersList.getCount()>=8){
            BaseApplication.toastRes(R.string.str_max_invite_is_8);
            return;
        }

        // Without READ_CONTACTS, a request for it is kept in SystemUtils.permissionRequest
        // under code 126, with OpenContactsRunnable as its on-grant action. Otherwise the picker
        // opens at once.
        if (!PermissionHelper.hasPermission(Manifest.permission.READ_CONTACTS,
                                        owner.getActivity())) {
            FragmentActivity activity = owner.getActivity();
            OpenContactsRunnable onGranted = new OpenContactsRunnable(this);
            String[] permissions = {Manifest.permission.READ_CONTACTS};
            PermissionGrantChecker grantChecker = new PermissionGrantChecker(activity);
            RationaleChecker rationaleChecker = new RationaleChecker(activity);
            // A missing activity ends the click with an exception instead of building the request.
            if (activity == null) {
                throw new IllegalArgumentException("You must provide activity or fragment or onRequest, isPermissionGranted and canShowRationale.");
            }
            (SystemUtils.permissionRequest = new PermissionRequest(activity, 126, permissions, onGranted,
                    grantChecker, rationaleChecker)).request();
        }else{
            Intent intent  = new Intent(owner.getActivity(), Contacts.class);
            intent.putExtra("SELECT_MODE",true);
            owner.getActivity().startActivity(intent);
        }
    }

	/**
	 * bindInviteView() binds this listener to the right button of Expired rows and tags that
	 * button with the invite code read here.
	 */
	public static final class SendExpiredInviteClickListener implements View.OnClickListener {
	@Override
	public void onClick(View view) {
		Context context = view.getContext();
		String textId = view.getTag().toString();
		int temp = InviteActions.initialState;
		{
			JSONObject invite = BaseApplication.chatStore.readRecord(textId);
			if (invite == null) {
				// A code with no stored record only shows a toast, and nothing is sent.
				BaseApplication.showToastMessage("Invite Send Failed : Item Not Founded");
			} else {
				String text = JsonUtils.getString("text", invite);
				// The recipient is the stored row's writer. The stored type fills the proposal
				// slot that sendGameInvite() fills with "single".
				String userName = ItemBase.getWriter(invite);
				String gameType = JsonUtils.getString("game", invite);
				String startMessage = JsonUtils.getString("type", invite);

				// Unfinished games of this type at or above maxOpenMatches() block sending.
				if (BaseApplication.matchStore.countMatches(gameType) >= InviteAppBase.maxOpenMatches()) {
					BaseApplication.toastRes(R.string.str_you_have_not_finished_games);
				} else {
					InviteActions.sendProposal(context, gameType, startMessage, userName, text, new InviteSendCallback(textId));
				}
			}
		}
	}
	}
}
