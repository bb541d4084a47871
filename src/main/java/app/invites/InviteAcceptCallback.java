/*
 * Handles the server's answer to accepting an invite. It shows the raw reply as a toast, reads its
 * Proposal object and broadcasts an invitation sync. That broadcast either reports failure or
 * names the accepted invite code, and on success the proposal is also stored as a chat.
 */
package app.invites;

import android.content.Context;
import android.content.Intent;

import app.net.ResponseCallback;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.Downloader;
import app.json.JsonUtils;

public final class InviteAcceptCallback extends ResponseCallback {

	public final String code;

	@Override
	public final void onBytes(byte[] content) {
	}

	@Override
	public final void onResult(String data) {

		BaseApplication.showToastMessage(data);
		JSONObject origin = Downloader.parseJson(data);
		final JSONObject proposal = JsonUtils.getObject("Proposal", origin);
		final Intent updateMatchesBroadcast = new Intent("ir.farsatech.bravitra.invitation.sync");

		// A missing Proposal, or one carrying a failed key, counts as failure; the broadcast below
		// is sent in both cases.
		if (proposal == null || proposal.has("failed")) {
			updateMatchesBroadcast.putExtra("failed", true);
		} else {
			updateMatchesBroadcast.putExtra("synced_invite", code);
			updateMatchesBroadcast.putExtra("accepted", code);
			
			BaseApplication.chatStore.saveChat(proposal);
		}

		BaseApplication.broadcastIntent(null, updateMatchesBroadcast);
	}

	public InviteAcceptCallback(Context context, String forGame, String code) {
		super(context);
		this.code = code;
	}
}
