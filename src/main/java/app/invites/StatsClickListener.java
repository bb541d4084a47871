/*
 * Opens a head-to-head stats dialog for the player whose code is stored in the clicked view's tag.
 * After a connectivity check, the click requests the stats for the current game filter.
 * StatsDialogCallback then inflates the stats layout, binds it through a VsStatsFragment and shows
 * it in a dialog with a close button.
 */
package app.invites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import quavotec.activities.Contacts;
import app.core.BaseApplication;
import app.core2.SystemUtils;
import app.telmerix.BaseGameFragment;

public final class StatsClickListener implements View.OnClickListener {
	
	@Override
	public final void onClick(View v) {

		if (!SystemUtils.isNetworkConnected()) {
			BaseApplication.toastRes(R.string.str_please_turn_on_internet);
			return;
		}
		
		// The tag must hold a player code before any click, as MatchViewBinder sets for the
		// opponent picture; a null tag makes toString throw.
		BaseApplication.userProfile.getUserByCode(v.getTag().toString());
		StatsDialogCallback statuesCallback = new StatsDialogCallback(v.getContext());
		InviteActions.loadAgainstStats(v.getContext(), v.getTag().toString(), BaseGameFragment.gameFilter, statuesCallback);
	}
	
	public static final class StatsDialogCallback extends ResponseCallback {
		
		@Override
		public final void onBytes(byte[] content){
			
		}
		
		@Override
		public final void onResult(String data){

		}
		
		public StatsDialogCallback(Context context) {
			super(context);
		}

		@Override
		public final void onJson(JSONObject origin) {
			
			if(origin == null) {
				BaseApplication.toastRes(R.string.str_no_server_response);
				return;
			}

			// opponentData is static, so this reply replaces whatever an earlier dialog stored
			// there.
			Contacts.VsStatsFragment.opponentData = origin;
			Contacts.VsStatsFragment ok = new Contacts.VsStatsFragment();
			Context dc = context;
			View v = View.inflate(dc, R.layout.bravitra_view_gamer_vs_stats, null);
			ok.bindViews(v);
			AlertDialog.Builder ab = new AlertDialog.Builder(dc);
			ab.setIcon(android.R.drawable.ic_menu_view);
			ab.setTitle(R.string.str_status);
			ab.setView(v);
			ab.setNegativeButton(R.string.str_close, new DismissClickListener());
			final AlertDialog ad = ab.create();
			ad.show();
		}
		
		public static final class DismissClickListener implements DialogInterface.OnClickListener {
			
			public DismissClickListener() {
			}

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}
	}
}
