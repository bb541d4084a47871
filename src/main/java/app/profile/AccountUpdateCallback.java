/*
 * Handles the reply to the account request. A reply that parses as JSON is stored through file
 * storage and the user's data is reloaded; otherwise the intent is marked with failed set to true.
 * Either way an account-update intent is broadcast.
 */
package app.profile;

import android.content.Context;
import android.content.Intent;

import app.core.BaseApplication;
import app.core.Downloader;

import app.net.ResponseCallback;

import java.io.IOException;

import org.json.JSONObject;


public final class AccountUpdateCallback extends ResponseCallback {
	public final ResponseCallback nextCallback;

	public AccountUpdateCallback(Context context) {
		super(context);
		nextCallback = null;
	}

	@Override
	public void onResult(String response) throws IOException {
		Intent intent = new Intent("com.example.accountupdate");
		if (nextCallback != null) {
			nextCallback.onResult(response);
		}
		JSONObject json = Downloader.parseJson(response);
		if (json == null) {
			intent.putExtra("failed", true);
			ProfileApi.userPath("account");
		} else {
			BaseApplication.fileStorage.saveXmuFile(json.toString());
			BaseApplication.userProfile.loadIntel();
		}
		// The broadcast goes out in both cases, so listeners tell success from failure by the
		// failed extra.
		BaseApplication.broadcastIntent(null, intent);
	}

	@Override
	public void onBytes(byte[] responseData) {
	}
}
