/*
 * Sends a "returned" state for the invite whose proposal id is in the tapped view's tag. A missing
 * local invite record ends the tap with a toast. Reaching the open-match limit for the invite's
 * game type also stops the request. Otherwise proposal_id and proposal_state go to Matches/Propose
 * as body params, under a loading dialog, and ReturnedInviteCallback handles the reply.
 */
package app.telmerix;

import android.content.Context;
import android.view.View;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.attach.AttachmentDialogs;
import app.attach.JsonResultTask;
import app.core.BaseApplication;
import app.core.Downloader;
import app.invites.InviteActions;
import app.invites.InviteAppBase;
import app.invites.ReturnedInviteCallback;
import app.http.ProgressDialogBuilder;
import app.json.JsonUtils;

public final class ReturnInviteClickListener implements View.OnClickListener {
	@Override
	public void onClick(View view) {
		Context context = view.getContext();
		// A view without a tag makes toString() throw here.
		String proposalId = view.getTag().toString();
		int temp = InviteActions.initialState;
		{
			JSONObject invite = BaseApplication.chatStore.readRecord(proposalId);
			if (invite == null) {
				BaseApplication.showToastMessage("Invite Send Failed : Item Not Founded");
			} else {
				String gameType = JsonUtils.getString("game", invite);
				// Unfinished games of this type at or above maxOpenMatches() block the request.
				if (BaseApplication.matchStore.countMatches(gameType) >= InviteAppBase.maxOpenMatches()) {
					BaseApplication.toastRes(R.string.str_you_have_not_finished_games);
				} else {
					JSONObject match = JsonUtils.put(new JSONObject(), "proposal_id", proposalId);
					final String matchId1 = FriendlyOffersFragment.pendingMatchId;
					match = JsonUtils.put(match, "proposal_state", "returned");
					final ProgressDialogBuilder progress = AttachmentDialogs.createLoadingDialogWithMessage(R.string.str_online_games_invite_sending_request, context);
					final String url = Downloader.buildUrl("Matches/Propose");
					// Unlike the accept listener, the callback here is built with the view's
					// context.
					JsonResultTask jsonTask = Downloader.createTask(new ReturnedInviteCallback(context, url, proposalId));
					jsonTask.progressDialog = progress;
					jsonTask.setBodyParams(match);
					jsonTask.execute(url);
				}
			}
		}
	}
}
