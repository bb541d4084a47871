/*
 * Shows a brief versus screen once a match is found, then opens the game views.
 * MatchSearchCallback passes it as onDone of the profile sync. It builds a two-player dialog from
 * the first two player names, unless the player count is 4, 8 or 10, in which case no dialog is
 * made. In every case the activity's setupViews runs 3 seconds later on the main handler.
 */
package app.telmerix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.profile.UserProfile;
import app.core2.SystemUtils;
import app.json.JsonUtils;

public final class VersusIntroRunnable implements Runnable {
	public final JSONObject players;
	public final GameViewerActivity gameActivity;

	/**
	 * Only the activity and the player object are kept; matchMode, intel and enabled are not
	 * stored.
	 */
	public VersusIntroRunnable(GameViewerActivity activity, String matchMode, JSONObject players, JSONObject intel, boolean enabled) {
		this.gameActivity = activity;
		this.players = players;
	}

	@Override
	public void run() {
		String[] userNames = JsonUtils.getKeys(players);
		// The count of distinct names picks the layout; duplicates were already merged when the
		// object was built.
		int playersCount = players.length();
		AlertDialog vsDialog = null;
		// Versus dialog of the single mode, with both players' names and avatars
		if (playersCount != 4 && playersCount != 8 && playersCount != 10) {
			// Indexes 0 and 1 require at least two players; with fewer, this throws.
			String firstUser = userNames[0];
			String secondUser = userNames[1];
			AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity);
			builder.setCancelable(false);
			View vsView = gameActivity.getLayoutInflater().inflate(R.layout.bravitra_games_vs_mode_single, null);
			View firstView = vsView.findViewById(R.id.inc_vs_p1);
			View secondView = vsView.findViewById(R.id.inc_vs_p2);
			UserProfile profiles = BaseApplication.userProfile;
			String firstName = profiles.getNameOrDefault(firstUser);
			String secondName = profiles.getNameOrDefault(secondUser);
			((TextView) firstView.findViewById(R.id.TxtUserName)).setText(firstName);
			profiles.reloadPicture(firstUser, (ImageView) firstView.findViewById(R.id.ImgUserProfile),
					(ProgressBar) firstView.findViewById(R.id.PrgProfileImageDownload));
			((TextView) secondView.findViewById(R.id.TxtUserName)).setText(secondName);
			profiles.reloadPicture(secondUser, (ImageView) secondView.findViewById(R.id.ImgUserProfile),
					(ProgressBar) secondView.findViewById(R.id.PrgProfileImageDownload));
			builder.setView(vsView);
			vsDialog = builder.create();
		}

		// With 4, 8 or 10 players vsDialog stays null, so nothing is shown and the delayed step
		// only sets up the views.
		if (vsDialog != null) vsDialog.show();
		final AlertDialog vD = vsDialog;
		// After 3000 ms the dialog, if any, is closed and the game views are built, so the versus
		// screen stays up for about 3 seconds.
		SystemUtils.mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (vD != null) vD.dismiss();
				gameActivity.setupViews();
			}
		}, 3000);
	}

}
