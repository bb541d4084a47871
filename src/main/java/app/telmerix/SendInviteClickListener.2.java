package app.telmerix;

import android.content.Context;
import android.view.View;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.ItemBase;
import app.invites.InviteActions;
import app.invites.InviteAppBase;
import app.invites.InviteSendCallback;
import app.json.JsonUtils;

/**
 * Sends a proposal built from a stored invite item, using its game, type, text and writer.
 */
public final class SendInviteClickListener implements View.OnClickListener {
	@Override
	public void onClick(View view) {
		Context context = view.getContext();
		String textId = view.getTag().toString();
		int temp = InviteActions.initialState;
		{
			JSONObject invite = BaseApplication.mediaHelper.getItemById(textId);
			// The id is no longer in the local item store, so only a toast is shown.
			if (invite == null) {
				BaseApplication.showToastMessage("Invite Send Failed : Item Not Founded");
			} else {
				String text = JsonUtils.getString("text", invite);
				String userName = ItemBase.getWriter(invite);
				String gameType = JsonUtils.getString("game", invite);
				String startMessage = JsonUtils.getString("type", invite);

				// Unfinished games of this type at or above subAppStartCode() block sending.
				if (InviteAppBase.matchManager.countUnfinished(gameType) >= InviteAppBase.subAppStartCode()) {
					BaseApplication.toastRes(R.string.str_you_have_not_finished_games);
				} else {
					InviteActions.sendProposal(context, gameType, startMessage, userName, text, new InviteSendCallback(textId));
				}
			}
		}
	}
}
