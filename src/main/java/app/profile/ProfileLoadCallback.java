/*
 * Handles the current user's profile reply. A reply containing a Profile object is saved under the
 * current user's code and reloaded, and an image sync is broadcast for the user's code. A reply
 * that does not parse, or that lacks a Profile, only shows the matching toast message.
 */
package app.profile;

import android.content.Context;

import app.core.BaseApplication;
import app.core.Downloader;

import app.net.ResponseCallback;

import org.json.JSONObject;

import app.json.JsonUtils;


public final class ProfileLoadCallback extends ResponseCallback {

	public ProfileLoadCallback(Context context) {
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
			} else {
				UserProfile userProfile = BaseApplication.userProfile;
				String profileJson = profile.toString();
				BaseApplication.fileStorage.saveUserJson(userProfile.userCode, profileJson);
				userProfile.loadProfile();
				// Unlike saveProfile, this sends the image-sync broadcast rather than the
				// profile-update one.
				ProfileApi.broadcastImageSync(userProfile.getCode());
			}
		}
	}

	@Override
	public void onBytes(byte[] responseData) {}
}
