/*
 * Applies a single-match update reply and broadcasts the outcome with the match code under the
 * Code, Mid and Sync extras. Success needs a parsed reply with match and sync keys and no failed
 * key. The match then gets the stored data object of the same code attached, is saved, is passed
 * to the callback as JSON text and is broadcast, with a finish flag when the reply has one.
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

public final class UpdateMatchesCallback extends ResponseCallback {

	public final String code;
	public final ResponseCallback callback;

	@Override
	public final void onBytes(byte[] content) {
	}

	@Override
	public final void onResult(String data) throws IOException {

		final JSONObject origin = Downloader.parseJson(data);
		final Intent updateMatchesBroadcast = new Intent("ir.farsatech.bravitra.updatematches");

		updateMatchesBroadcast.putExtra("Code", code);
		updateMatchesBroadcast.putExtra("Mid", code);
		updateMatchesBroadcast.putExtra("Sync", code);

		final JSONObject match = JsonUtils.getObject("match", origin);

		if (origin == null || match == null) {

			updateMatchesBroadcast.putExtra("failed", true);
			BaseApplication.broadcastIntent(null, updateMatchesBroadcast);

			if (callback != null) {
				callback.onBytes("failed".getBytes());
			}
			return;
		}

		// A reply that has a match but no sync key counts as failure, just like one carrying
		// failed.
		if (origin.has("failed") == false && origin.has("sync") && origin.has("match")) {

			final JSONObject storedMatch = BaseApplication.matchStore.loadData(code);
			final JSONObject valuable = code != null ? JsonUtils.getObject("data", storedMatch) : null;
			final JSONObject betterValuable = JsonUtils.put(match, "data", valuable);

			if (origin.has("finish") == true) {
				updateMatchesBroadcast.putExtra("finish", true);
			}

			// Saving happens before the broadcast, so receivers that reload the match from the
			// store see the update.
			BaseApplication.matchStore.saveMatch(code, betterValuable);
			if (callback != null) {
				callback.onResult(betterValuable.toString());
			}

			BaseApplication.broadcastIntent(null, updateMatchesBroadcast);

		} else {

			updateMatchesBroadcast.putExtra("failed", true);
			BaseApplication.broadcastIntent(null, updateMatchesBroadcast);

			if (callback != null) {
				callback.onBytes("failed".getBytes());
			}
		}
	}

	public UpdateMatchesCallback(Context context, String code, String tag) {
		super(context);
		this.code = code;
		this.callback = null;
	}
}
