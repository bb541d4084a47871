package app.lms.views;

import android.content.Context;

import java.io.IOException;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.Downloader;
import app.json.JsonUtils;
import app.net.ResponseCallback;

/**
 * Reply handler for a random question draw: the drawn questions (a map of question objects) are
 * kept in the "questions" table and handed to the delegate as they came, so it shows them; a
 * reply with "failed" (no more questions) is handed on as it is.
 */
public final class RandomQuestionsSyncCallback extends ResponseCallback {
	public final ResponseCallback delegate;
	public final String url;

	public RandomQuestionsSyncCallback(Context context, ResponseCallback delegate, String url) {
		super(context);
		this.delegate = delegate;
		this.url = url;
	}

	@Override
	public void onResult(String response) throws IOException {
		JSONObject reply = Downloader.parseJson(response);
		if (reply != null && !reply.has("failed")) {
			JSONObject drawn = new JSONObject();
			String[] keys = JsonUtils.getKeys(reply);
			for (int i = 0; keys != null && i < keys.length; i++) {
				JSONObject question = JsonUtils.getObject(keys[i], reply);
				if (question != null && question.has("code")) {
					BaseApplication.lmsStore.putItem("questions", question);
					drawn = JsonUtils.put(drawn, keys[i], question);
				}
			}
			reply = drawn;
		}
		if (delegate != null) {
			delegate.onJson(reply);
		}
	}
}
