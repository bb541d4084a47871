/*
 * Stores a fetched Profile object for the current user, reloads it and broadcasts an image sync
 * for the user's code. A reply that does not parse, or that has no Profile, produces only a toast
 * with the invalid-response or missing-profile message.
 */
package app.profile;

import android.content.Context;

import app.core.BaseApplication;
import app.core.Downloader;

import app.net.ResponseCallback;

import org.json.JSONObject;

import app.json.JsonUtils;


public final class ProfileRefreshCallback extends ResponseCallback {

	public ProfileRefreshCallback(Context context) {
		super(context);
	}

	@Override
	public void onResult(String response) {
		JSONObject json = Downloader.parseJson(response);
		if (json == null) {
			BaseApplication.showToastMessage(Downloader.invalidResponseMessage);
			ProfileApi.profilePath();
		} else {
			JSONObject profile = JsonUtils.getObject("Profile", json);
			if (profile == null) {
				BaseApplication.showToastMessage(Downloader.missingProfileMessage);
				return;
			} else {
				UserProfile userProfile = BaseApplication.userProfile;
				String profileJson = profile.toString();
				BaseApplication.fileStorage.saveUserJson(userProfile.userCode, profileJson);
				userProfile.loadProfile();
				// Image-sync listeners receive the user's code as every pid extra, on both the
				// general and the code-specific action.
				ProfileApi.broadcastImageSync(userProfile.getCode());
			}
		}
	}

	@Override
	public void onBytes(byte[] responseData) {}
}
