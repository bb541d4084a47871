package app.invites;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.Downloader;
import app.json.JsonUtils;
import app.net.ResponseCallback;

/**
 * The reply to recalling an accepted offer (Matches/Propose, state "recalled"): as for an accept,
 * the proposal is kept and "recalled" goes out on the invite sync action, so the offers screen
 * waits for the match.
 */
public final class RecalledInviteCallback extends ResponseCallback {

	public final String code;

	@Override
	public final void onBytes(byte[] content) {
	}

	@Override
	public final void onResult(String data) {
		final JSONObject proposal = JsonUtils.getObject("Proposal", Downloader.parseJson(data));
		final Intent updateMatchesBroadcast = new Intent("ir.farsatech.bravitra.invitation.sync");
		if (proposal == null || proposal.has("failed")) {
			updateMatchesBroadcast.putExtra("failed", true);
		} else {
			updateMatchesBroadcast.putExtra("synced_invite", code);
			updateMatchesBroadcast.putExtra("recalled", code);
			BaseApplication.chatStore.saveChat(proposal);
		}
		BaseApplication.broadcastIntent(null, updateMatchesBroadcast);
	}

	/**
	 * url is not stored.
	 */
	public RecalledInviteCallback(Context context, String url, String code) {
		super(context);
		this.code = code;
	}
}
