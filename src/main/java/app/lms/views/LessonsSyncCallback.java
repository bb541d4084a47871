package app.lms.views;

import app.net.ResponseCallback;

import android.content.Context;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemQueryTask;
import app.json.JsonUtils;

/**
 * Reply handler for a lessons fetch: signals "finished" to the delegate when
 * the reply has lessons, then processes the reply on a background thread.
 */
public final class LessonsSyncCallback extends ResponseCallback {
	/** Optional caller-supplied follow-up. */
	public final ResponseCallback delegate;

	@Override
	public void onResult(String response) throws java.io.IOException {
		JSONObject json = Downloader.parseJson(response);
		// "finished" reaches the delegate before the lessons are processed, so the delegate can
		// run before the store holds them.
		if ((json != null && json.has("lessons")) && (delegate != null)) {
		        delegate.onResult("finished");
		}
		JSONObject lessons = JsonUtils.getObject("lessons", json);
	        if (lessons==null) return;
		LmsSyncManager lmsStore = BaseApplication.lmsStore;
		// Each reply is processed on a new thread, and this method returns at once.
		new Thread(new ItemQueryTask(lmsStore, json)).start();
	}


	public LessonsSyncCallback(Context context, ResponseCallback delegate, String courseId) {
		super(context);
		this.delegate = delegate;
	}

	@Override
	public void onBytes(byte[] bytes) {
	}
}
