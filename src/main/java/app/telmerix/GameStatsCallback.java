/*
 * Receives the head-to-head stats reply requested by ShowStatsClickListener and shows it in a
 * dialog. Contacts.VsStatsFragment fills an inflated stats layout from the JSON. The dialog has a
 * close button, and the text and bytes hooks do nothing.
 */
package app.telmerix;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import quavotec.activities.Contacts;
import app.net.ResponseCallback;
import app.core2.BaseApplication;

public final class GameStatsCallback extends ResponseCallback {
	@Override
	public void onResult(String buffered) {
	}

	@Override
	public void onJson(JSONObject result) {
		// A null result means no usable reply arrived, so the player gets a toast and no dialog is
		// built.
		if (result == null) {
			BaseApplication.toastRes(R.string.str_no_server_response);
		} else {
			// The fragment object is used only to bind the reply's values into statsView before
			// the view goes into the dialog.
			Contacts.VsStatsFragment vsStats = new Contacts.VsStatsFragment(result);
			Context context = this.context;
			View statsView = View.inflate(context, R.layout.bravitra_view_gamer_vs_stats, null);
			vsStats.bindViews(statsView);
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setIcon(android.R.drawable.ic_menu_view);
			dialog.setTitle(R.string.str_status);
			dialog.setView(statsView);
			// StatsDismissListener only dismisses, so closing leaves no other state changed.
			dialog.setNegativeButton(R.string.str_close, new StatsDismissListener());
			dialog.create().show();
		}
	}

	@Override
	public void onBytes(byte[] errorResponse) {

	}

	public GameStatsCallback(Context context) {
		super(context);
	}
}
