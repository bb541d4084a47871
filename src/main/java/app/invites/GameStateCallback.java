/*
 * Turns a game-state reply into a broadcast carrying the game name and opponent. The broadcast is
 * flagged failed when the reply does not parse to JSON; on success the parsed object is handed to
 * an optional wrapped callback, but only after the broadcast has been sent.
 */
package app.invites;

import android.content.Context;
import android.content.Intent;

import app.net.ResponseCallback;

import java.io.IOException;

import org.json.JSONObject;

import app.core.Downloader;
import app.core2.BaseApplication;

public final class GameStateCallback extends ResponseCallback {

	public final String gameName;
	public final String opponent;
	public final ResponseCallback callback;

	@Override
	public final void onBytes(byte[] content) {
	}

	@Override
	public final void onResult(String data) throws IOException {

		final JSONObject one = Downloader.parseJson(data);
		final Intent updateMatchesBroadcast = new Intent("ir.farsatech.bravitra.updategamestate");

		updateMatchesBroadcast.putExtra("GameName", gameName);
		updateMatchesBroadcast.putExtra("Opponent", opponent);

		// A null parse result means the reply was unusable, so receivers get the failed flag and
		// the wrapped callback is not called.
		if (one == null) {

			updateMatchesBroadcast.putExtra("failed", true);
			BaseApplication.broadcastIntent(null, updateMatchesBroadcast);

		} else {
			BaseApplication.broadcastIntent(null, updateMatchesBroadcast);
			if (callback != null) {
				callback.onJson(one);
			}
		}
	}

	public GameStateCallback(Context context, ResponseCallback callback, String gameName, String opponent, String tag) {
		super(context);
		this.gameName = gameName;
		this.opponent = opponent;
		this.callback = callback;
	}
}
