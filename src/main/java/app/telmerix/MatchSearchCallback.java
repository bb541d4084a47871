/*
 * Drives opponent search by polling. Each reply reaches onResult, which updates the shared search
 * dialog text and schedules retryTask again through the handler. Two counters on the activity
 * steer it: requestingFlag counts polls and requestPending counts failed or unreachable replies. A
 * found match stores the match, syncs player profiles and runs VersusIntroRunnable when the sync
 * is done. Too many unreachable replies, or too many polls without a match, stop the loop with a
 * dialog whose resume button resets both counters to 1 and polls again.
 */
package app.telmerix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Handler;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.Downloader;
import app.invites.InviteActions;
import app.invites.InviteAppBase;
import app.profile.ProfileApi;
import app.net.ResponseCallback;
import app.json.JsonUtils;

public final class MatchSearchCallback extends ResponseCallback {
	/**
	 * Posts retryTask after each delay; it is also used from the resume buttons.
	 */
	public final Handler handler;
	public final String matchId;
	public final GameViewerActivity activity;
	/**
	 * Always true here; it is passed on to VersusIntroRunnable.
	 */
	public final boolean enabled;

	public MatchSearchCallback(GameViewerActivity activity, Context context, String matchId, Handler handler) {
		super(context);
		this.activity = activity;
		this.matchId = matchId;
		this.handler = handler;
		enabled = true;
	}


	/**
	 * Each run counts one more poll in requestingFlag and resends with this same callback, so
	 * every reply comes back to onResult.
	 */
	public final Runnable retryTask = new Runnable() {
		@Override
		public void run() {
			activity.requestingFlag++;
			InviteActions.requestMatch(BaseGameFragment.gameFilter, matchId, MatchSearchCallback.this);
		}
	};

	@Override
	public void onResult(String response) {
		String message = null;

		// message is read before the null check, so in the null-JSON branches it is overwritten.
		JSONObject json = Downloader.parseJson(response);
		message = JsonUtils.getString("message", json);

		// Unreachable with two or more earlier failures. Starting from requestPending 0, the first
		// two null replies show "( 0 )" and "( 1 )" and retry, and the third opens this dialog.
		if (json == null && activity.requestPending >= 2) {
			message = BaseApplication.getResourceString(R.string.str_online_games_server_not_richable);
			GameViewerActivity.sRequestDialog.dismissAll();
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setIcon(R.drawable.icon_check);
			dialogBuilder.setMessage(message);
			dialogBuilder.setTitle(R.string.str_cancel);
			dialogBuilder.setPositiveButton(R.string.str_cancel_action, new MatchErrorDismissListener());
			dialogBuilder.setNegativeButton(R.string.str_resume, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Resuming polls again after 100 ms and shows the search dialog again.
					handler.postDelayed(retryTask, 100);
					dialog.dismiss();
					activity.requestingFlag = 1;
					activity.requestPending = 1;
					GameViewerActivity.sRequestDialog.show();
				}
			});
			AlertDialog errorDialog = dialogBuilder.create();
			errorDialog.show();
			// Cleared so the shared search dialog text is not touched below; both counters are
			// zeroed while the choice is pending.
			message = null;
			activity.requestingFlag = 0;
			activity.requestPending = 0;
		} else if (json == null) {
			// The post-increment puts the old count in the text; for example, 1 shows "( 1 )" and
			// leaves 2.
			message = "Server Error : Not Richable ( " + activity.requestPending++ + " )";
			handler.postDelayed(retryTask, 1000);
		} else if (json.has("match") && json.has("intel")) {
			JSONObject intel = JsonUtils.getObject("intel", json);

			final String matchCode = JsonUtils.getString("code", intel);
			final String matchMode = JsonUtils.getString("mode", intel);

			BaseApplication.matchStore.saveMatch(matchCode, intel);

			// Player names sit under p1 to p8 in intel. They are used as both key and value, so a
			// repeated name is kept once, and missing slots are skipped.
			JSONObject players = new JSONObject();
			for (int i = 1; i <= 8; i++) {
				String userName = JsonUtils.getString("p" + i, intel);
				if (userName != null)
					players = JsonUtils.put(players, userName, userName);
			}
			// vsPlayers is rebuilt from the text of players, so the intro gets its own object
			// while players goes to the profile sync.
			JSONObject vsPlayers = JsonUtils.parseObject(players.toString());
			final JSONObject updateUsers = players;

			final VersusIntroRunnable vsIntro = new VersusIntroRunnable(activity, matchMode, vsPlayers, intel, enabled);

			int temp = ProfileApi.initialState;
			IntentFilter filter = new IntentFilter("ir.fallon.profileupdate");
			// The receiver listens for the "ir.fallon.profileupdate" broadcast. It holds the names
			// still to sync and runs vsIntro as onDone, so the versus screen waits for the profile
			// refresh.
			ProfileApi.ProfileSyncReceiver syncReceiver = new ProfileApi.ProfileSyncReceiver();
			syncReceiver.pendingProfiles = updateUsers;
			syncReceiver.onDone = vsIntro;
			BaseApplication.getInstance().registerReceiver(syncReceiver, filter);
			syncReceiver.syncPendingProfiles(activity);

			activity.requestingFlag = 0;
			activity.requestPending = 0;
			// The search dialog is closed and cleared, and the return skips the message update at
			// the end.
			GameViewerActivity.sRequestDialog.dismissAll();
			GameViewerActivity.sRequestDialog = null;
			return;
		} else if (activity.requestingFlag >= 5) {
			message = BaseApplication.getResourceString(R.string.str_online_games_no_apoonent_founded);
			GameViewerActivity.sRequestDialog.dismissAll();
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setIcon(R.drawable.icon_check);
			dialogBuilder.setMessage(message);
			dialogBuilder.setTitle(R.string.str_cancel);
			dialogBuilder.setPositiveButton(R.string.str_cancel_action, new NoOpponentDismissListener());
			dialogBuilder.setNegativeButton(R.string.str_resume, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.postDelayed(retryTask, 100);
					activity.requestingFlag = 1;
					activity.requestPending = 1;
					dialog.dismiss();
					GameViewerActivity.sRequestDialog.show();
				}
			});
			AlertDialog errorDialog = dialogBuilder.create();
			errorDialog.show();
			message = null;
			activity.requestPending = 0;
			activity.requestingFlag = 0;
		} else if (json.has("save")) {
			// Both "save" and "wait" show the server message with the poll count; they differ only
			// in the delay, 2.5 s here and 3 s below.
			message += " ( " + activity.requestingFlag + " )";
			handler.postDelayed(retryTask, (long) (1000d * 2.5d));
		} else if (json.has("wait")) {
			message += " ( " + activity.requestingFlag + " )";
			handler.postDelayed(retryTask, 3000);
		} else if (json.has("failed")) {
			// A "failed" reply counts toward requestPending, so repeated failures followed by a
			// null reply can reach the unreachable dialog. Any other JSON reply schedules no
			// retry.
			message = BaseApplication.getResourceString(R.string.str_request_faild) + " ( " + activity.requestPending
					+ " )";
			handler.postDelayed(retryTask, 1000);
			activity.requestPending++;
		}

		if (message != null) {
			GameViewerActivity.sRequestDialog.setMessageText(message);
		}

	}

	@Override
	public void onBytes(byte[] errorResponse) {

	}
}
