/*
 * Applies a single-match sync reply. The match object from the reply gets the locally stored data
 * object of the same code attached, is saved back to the match store and is passed to an optional
 * callback; nothing is broadcast.
 */
package app.invites;

import app.net.ResponseCallback;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.Downloader;
import app.telmerix.BurnedMatchSyncCallback;
import app.json.JsonUtils;

public final class MatchSyncCallback extends ResponseCallback {

	public final String code;
	public final ResponseCallback callback;

	@Override
	public final void onBytes(byte[] content) {
	}

	@Override
	public final void onResult(String data) {

		final JSONObject origin = Downloader.parseJson(data);
		final JSONObject match = JsonUtils.getObject("match", origin);
		// Unparseable replies, replies without a match object and replies with a failed key all
		// leave the store unchanged and skip the callback.
		if (origin != null && match != null) {
			if (origin.has("failed")) {
				return;
			}
			final JSONObject matchData = BaseApplication.matchStore.loadData(code);
			final JSONObject jsConjugate = code != null ? JsonUtils.getObject("data", matchData) : null;
			final JSONObject syncProduct = JsonUtils.put(match, "data", jsConjugate);
			BaseApplication.matchStore.saveMatch(code, syncProduct);
			if (this.callback != null) {
				try {
					this.callback.onJson(syncProduct);
				} catch (final Exception e) {
				}
			}
		}
	}

	public MatchSyncCallback(androidx.fragment.app.FragmentActivity context, BurnedMatchSyncCallback callback, String forGame, String code) {
		super(context);
		this.code = code;
		this.callback = callback;
	}
}
