/*
 * Applies a sync-all reply that maps match codes to match objects. Each listed match that already
 * has stored data gets that data attached and is saved, then a match-update broadcast flagged
 * SyncAll lists every code from the reply. A failure (an unparseable reply, no matches object, or
 * a failed key) is broadcast with the failed flag and reported to the callback as the bytes of the
 * word failed.
 */
package app.invites;

import android.content.Context;
import android.content.Intent;

import app.net.ResponseCallback;

import java.io.IOException;

import org.json.JSONObject;

import app.core.Downloader;
import app.core.BaseApplication;
import app.json.JsonUtils;

public final class SyncAllCallback extends ResponseCallback {

	public final ResponseCallback callback;

	@Override
	public final void onBytes(byte[] content) {
	}

	@Override
	public final void onResult(String data) throws IOException {

		final JSONObject origin = Downloader.parseJson(data);
		final Intent updateMatchesBroadcast = new Intent("ir.farsatech.bravitra.updatematches");
		updateMatchesBroadcast.putExtra("SyncAll", true);

		final JSONObject matches = JsonUtils.getObject("matches", origin);

		if (origin == null || matches == null) {

			updateMatchesBroadcast.putExtra("failed", true);
			BaseApplication.broadcastIntent(null, updateMatchesBroadcast);

			if (callback != null) {
				callback.onBytes("failed".getBytes());
			}
			return;
		}

		if (origin.has("failed") == false) {

			JSONObject goodMatch = null;

			String[] gamecodes = JsonUtils.getKeys(matches);

			for (String gamecode : gamecodes) {

				goodMatch = JsonUtils.getObject(gamecode, matches);
				final JSONObject oldMatchHalf = BaseApplication.matchStore.loadData(gamecode);
				// A code with nothing stored yet, such as a new match, is skipped here but still
				// appears in the broadcast list.
				JSONObject matchData = gamecode != null ? JsonUtils.getObject("data", oldMatchHalf) : null;
				// Only matches that already have stored data are merged and saved
				if (goodMatch != null && matchData != null) {
					goodMatch = JsonUtils.put(goodMatch, "data", matchData);
					BaseApplication.matchStore.saveMatch(gamecode, goodMatch);
				}
			}

			// The callback gets the object for the last key iterated, whether or not it was saved.
			if (callback != null) {
				callback.onResult(goodMatch.toString());
			}

			updateMatchesBroadcast.putExtra("SYNCALL_GAMES_LIST", gamecodes);
			BaseApplication.broadcastIntent(null, updateMatchesBroadcast);

		} else {

			updateMatchesBroadcast.putExtra("failed", true);
			BaseApplication.broadcastIntent(null, updateMatchesBroadcast);

			if (callback != null) {
				callback.onBytes("failed".getBytes());
			}
		}
	}

	public SyncAllCallback(Context context, String tag) {
		super(context);
		this.callback = null;
	}
}
