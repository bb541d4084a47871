/*
 * Asks the server for head-to-head stats against the user whose code is in the view's tag, within
 * the current game filter. GameStatsCallback shows the result.
 */
package app.telmerix;

import android.content.Context;
import android.view.View;

import ir.apgol.teachmebank.R;

import app.core.BaseApplication;
import app.invites.InviteActions;
import app.core2.SystemUtils;

public final class ShowStatsClickListener implements View.OnClickListener {
	@Override
	public void onClick(View view) {
		Context appContext = BaseApplication.appContext;
		// Without a connection, a toast is shown and nothing is requested.
		if (!SystemUtils.isNetworkConnected()) {
			BaseApplication.toastRes(R.string.str_please_turn_on_internet);
			return;
		}

		BaseApplication.userProfile.getUserByCode(view.getTag().toString());
		GameStatsCallback callback = new GameStatsCallback(view.getContext());
		// The tag is read again here as the opponent code, and BaseGameFragment.gameFilter limits
		// the stats to the selected game.
		InviteActions.loadAgainstStats(view.getContext(), view.getTag().toString(), BaseGameFragment.gameFilter, callback);
	}
}
