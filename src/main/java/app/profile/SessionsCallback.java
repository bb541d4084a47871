/*
 * Pulls the sessions object out of the reply and hands it to the listener through onJson. When no
 * sessions object is found, the listener gets an empty JSONObject instead, so it never receives
 * null.
 */
package app.profile;

import android.content.Context;

import app.core.Downloader;
import app.question.SessionListener;

import app.net.ResponseCallback;

import java.io.IOException;

import org.json.JSONObject;

import app.json.JsonUtils;

public final class SessionsCallback extends ResponseCallback {
	public final ResponseCallback nextCallback;
	public SessionsCallback(Context context, SessionListener listener) {
		super(context);
		// The listener is stored as a ResponseCallback, which the assignment requires
		// SessionListener to be.
		nextCallback = listener;
	}

	@Override
	public void onResult(String response) throws IOException {
		JSONObject responseJson = Downloader.parseJson(response);
		JSONObject sessions = JsonUtils.getObject("sessions", responseJson);
		if (sessions == null) {
			ProfileApi.sessionPath("list");
			if (nextCallback != null) {
				nextCallback.onJson(new JSONObject()); // report an empty object instead of 'null'
			}
		} else if (nextCallback != null) {
			nextCallback.onJson(sessions);
		}
	}
	@Override
	public void onBytes(byte[] responseData) {
	}
}
