/*
 * Handles the current user's profile reply. When the parsed reply has no Profile object, it builds
 * one whose name comes from a string resource and uploads it with saveProfile. The profile is then
 * written under the current user's code and reloaded into the user profile, and an update is
 * broadcast with pid 1.
 */
package app.profile;

import android.content.Context;

import app.core.BaseApplication;
import app.core.Downloader;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;


public final class NewProfileCallback extends ResponseCallback {
	public NewProfileCallback(Context context) {
		super(context);
	}

	@Override
	public void onResult(String response) {
		JSONObject json = Downloader.parseJson(response);
		if (json == null) {
			ProfileApi.profilePath();
		} else {
			JSONObject profile = JsonUtils.getObject("Profile", json);
			// No profile on the server yet: create and upload a default one.
			if (profile == null) {
				JSONObject newProfile = new JSONObject();
				try {
					newProfile.put("name", BaseApplication.getResourceString(R.string.str_new_users));
					ProfileApi.saveProfile(newProfile, null, null);
				} catch (Exception e) {}
				// Even if building or uploading the default profile throws, the default object is
				// still stored locally and loaded.
				profile = newProfile;
			}
			UserProfile userProfile = BaseApplication.userProfile;
			String profileJson = profile.toString();
			BaseApplication.fileStorage.saveUserJson(userProfile.userCode, profileJson);
			userProfile.loadProfile();
			ProfileApi.broadcastProfileUpdate("1");
		}
	}

	@Override
	public void onBytes(byte[] responseData) {}
}
