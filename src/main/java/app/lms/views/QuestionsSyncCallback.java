package app.lms.views;

import android.content.Context;

import java.io.IOException;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.Downloader;
import app.json.JsonUtils;
import app.net.ResponseCallback;

/**
 * Reply handler for the LMS question list: every question in the reply (a map of question
 * objects, each with its code, bank as discussion, category and "q") is stored in the LMS store's
 * "questions" table, and the stored ones go to the delegate as a map (empty when none, null for a
 * reply that is not JSON).
 */
public final class QuestionsSyncCallback extends ResponseCallback {
	public final ResponseCallback delegate;
	public final String url;

	public QuestionsSyncCallback(Context context, ResponseCallback delegate, String url) {
		super(context);
		this.delegate = delegate;
		this.url = url;
	}

	@Override
	public void onResult(String response) throws IOException {
		JSONObject reply = Downloader.parseJson(response);
		JSONObject stored = reply == null ? null : new JSONObject();
		String[] keys = JsonUtils.getKeys(reply);
		for (int i = 0; keys != null && i < keys.length; i++) {
			JSONObject question = JsonUtils.getObject(keys[i], reply);
			if (question != null && BaseApplication.lmsStore.putItem("questions", question)) {
				stored = JsonUtils.put(stored, keys[i], question);
			}
		}
		if (delegate != null) {
			delegate.onJson(stored);
		}
	}
}
