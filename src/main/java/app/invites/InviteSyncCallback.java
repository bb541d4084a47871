/*
 * Processes an invite sync reply the way invite acceptance does, with three differences: it marks
 * the invite with an execute extra instead of accepted, shows no toast, and passes the Proposal
 * object to an optional wrapped callback after broadcasting.
 */
package app.invites;

import android.content.Intent;

import app.net.ResponseCallback;

import java.io.IOException;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.Downloader;
import app.telmerix.GameViewerActivity;
import app.json.JsonUtils;

public final class InviteSyncCallback extends ResponseCallback {

	public final String code;
	public final ResponseCallback callback;

	@Override
	public final void onBytes(byte[] content) {
	}

	@Override
	public final void onResult(String data) throws IOException {
		
		JSONObject origin = Downloader.parseJson(data);
		final JSONObject proposal = JsonUtils.getObject("Proposal", origin);
		
		final Intent updateMatchesBroadcast = new Intent("ir.farsatech.bravitra.invitation.sync");

		if (proposal == null || proposal.has("failed")) {
			updateMatchesBroadcast.putExtra("failed", true);
		} else {
			
			updateMatchesBroadcast.putExtra("synced_invite", code);
			updateMatchesBroadcast.putExtra("execute", code);
			
			BaseApplication.chatStore.saveChat(proposal);
		}
		
		BaseApplication.broadcastIntent(null, updateMatchesBroadcast);
		
		// The wrapped callback runs on failure too, so it can receive a null proposal or one
		// containing a failed key.
		if(callback != null) {
			
			callback.onJson(proposal);
		}
	}

	public InviteSyncCallback(GameViewerActivity context, ResponseCallback callback, String forGame, String code) {
		super(context);
		this.code = code;
		this.callback = callback;
	}
}
