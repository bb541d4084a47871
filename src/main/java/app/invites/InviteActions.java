package app.invites;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import app.attach.JsonResultTask;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;
import app.json.JsonUtils;
import app.net.ResponseCallback;

/**
 * The game server's invite and match requests (addresses from Downloader.buildUrl). An invite (a
 * proposal) is a messenger record of the category InviteAppBase.subApp.category; its state is
 * changed by posting proposal_id and proposal_state to Matches/Propose, as the accept, recall and
 * return buttons do.
 */
public final class InviteActions {

	/** Read before the first request; nothing depends on its value. */
	public static final int initialState = 0;

	/**
	 * Invites toUser to a match of game. The new invite is stored and the offers list reloaded;
	 * callback gets the parsed reply (the invite, with "code" and "message"; "failed" and
	 * "message" when refused; null when unreadable).
	 */
	public static void sendProposal(Context context, String game, String type, String toUser, String text, ResponseCallback callback) {
		JSONObject body = JsonUtils.put(new JSONObject(), "game", game);
		body = JsonUtils.put(body, "type", type);
		body = JsonUtils.put(body, "to", toUser);
		body = JsonUtils.put(body, "text", text);
		String url = Downloader.buildUrl("Matches/Invite");
		JsonResultTask task = Downloader.createTask(new ProposalSentCallback(context, callback));
		task.setBodyParams(body);
		task.execute(url);
	}

	/** Asks for an opponent in game (filter: the friend's match code, or the quick game's filter). */
	public static void requestMatch(String game, String filter, ResponseCallback callback) {
		JSONObject body = JsonUtils.put(new JSONObject(), "game", game);
		body = JsonUtils.put(body, "filter", filter);
		String url = Downloader.buildUrl("Matches/Request");
		JsonResultTask task = Downloader.createTask(callback);
		task.setBodyParams(body);
		task.execute(url);
	}

	/** Loads this user's results against opponent in game; callback.onJson gets them. */
	public static void loadAgainstStats(Context context, String opponent, String game, ResponseCallback callback) {
		JSONObject body = JsonUtils.put(new JSONObject(), "opponent", opponent);
		body = JsonUtils.put(body, "game", game);
		String url = Downloader.buildUrl("Matches/Stats");
		JsonResultTask task = Downloader.createTask(new GameStateCallback(context, callback, game, opponent, url));
		task.setBodyParams(body);
		task.execute(url);
	}

	public static void deleteInvite(Context context, String inviteId) {
		changeState(context, inviteId, "deleted");
	}

	public static void cancelProposal(Context context, String inviteId) {
		changeState(context, inviteId, "canceled");
	}

	public static void rejectProposal(Context context, String inviteId) {
		changeState(context, inviteId, "rejected");
	}

	/** Sends my stored offer again, to the same opponent, as a new invite. */
	public static void resendInvite(Context context, String inviteId) {
		JSONObject invite = BaseApplication.chatStore.readRecord(inviteId);
		if (invite == null) {
			BaseApplication.showToastMessage("Invite Send Failed : Item Not Founded");
			return;
		}
		sendProposal(context, JsonUtils.getString("game", invite), JsonUtils.getString("type", invite),
				ItemBase.getDiscussion(invite), JsonUtils.getString("text", invite), new InviteSendCallback(inviteId));
	}

	private static void changeState(Context context, String inviteId, String state) {
		JSONObject body = JsonUtils.put(new JSONObject(), "proposal_id", inviteId);
		body = JsonUtils.put(body, "proposal_state", state);
		String url = Downloader.buildUrl("Matches/Propose");
		JsonResultTask task = Downloader.createTask(new ProposalStateCallback(context));
		task.setBodyParams(body);
		task.execute(url);
	}

	/**
	 * Keeps the invite the server made (so My Offers lists it) and hands the reply on.
	 */
	private static final class ProposalSentCallback extends ResponseCallback {
		public final ResponseCallback callback;

		public ProposalSentCallback(Context context, ResponseCallback callback) {
			super(context);
			this.callback = callback;
		}

		@Override
		public void onResult(String data) throws java.io.IOException {
			JSONObject reply = Downloader.parseJson(data);
			if (reply != null && !reply.has("failed") && ItemBase.getCode(reply) != null) {
				BaseApplication.chatStore.saveChat(reply);
				Intent offers = new Intent("ir.farsatech.bravitra.invitation.sync");
				offers.putExtra("offers", true);
				BaseApplication.broadcastIntent(null, offers);
			}
			if (callback != null) {
				callback.onJson(reply);
			}
		}
	}

	/**
	 * Keeps the invite in the state the server answers ("Proposal") and has the invite lists
	 * loaded again (a deleted or canceled invite leaves them).
	 */
	private static final class ProposalStateCallback extends ResponseCallback {
		public ProposalStateCallback(Context context) {
			super(context);
		}

		@Override
		public void onResult(String data) {
			JSONObject proposal = JsonUtils.getObject("Proposal", Downloader.parseJson(data));
			Intent sync = new Intent("ir.farsatech.bravitra.invitation.sync");
			if (proposal == null || proposal.has("failed")) {
				sync.putExtra("failed", true);
			} else {
				BaseApplication.chatStore.saveChat(proposal);
				sync.putExtra("offers", true);
				sync.putExtra("invites", true);
			}
			BaseApplication.broadcastIntent(null, sync);
		}
	}
}
