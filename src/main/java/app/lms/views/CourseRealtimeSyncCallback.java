package app.lms.views;

import app.net.ResponseCallback;

import android.content.Intent;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.Downloader;
import app.json.JsonUtils;

/**
 * Reply handler for the lesson list of one course session: stores the lessons
 * and broadcasts a realtime-synced notice with the course and session ids.
 */
public final class CourseRealtimeSyncCallback extends ResponseCallback {
	/** Always {@code null} here. */
	public final ResponseCallback delegate;

	/** Course id, sent back as the broadcast's {@code cid} extra. */
	public final java.lang.String courseId;

	/** Session id, sent back as the broadcast's {@code sid} extra. */
	public final java.lang.String sessionId;

	@Override
	public void onResult(String response) throws java.io.IOException {
		JSONObject parsed = Downloader.parseJson(response);
		if ((parsed != null && parsed.has("lessons")) && (delegate != null)) {
			delegate.onResult("finished");
		}
		// Without a "lessons" child, nothing is stored or broadcast.
		if (JsonUtils.getObject("lessons", parsed) == null) return;
		BaseApplication.lmsStore.processItemAsync(parsed);
		android.content.Intent refreshIntent = new Intent("raldalia.Lms.course.realtimesynced");
		// RefreshBroadcastReceiver acts only when both cid and sid are present.
		refreshIntent.putExtra("cid", courseId);
		refreshIntent.putExtra("sid", sessionId);
		app.core2.BaseApplication.broadcastIntent(null, refreshIntent);
	}


	public CourseRealtimeSyncCallback(android.content.Context context, java.lang.String url, java.lang.String cid, java.lang.String sid) {
		super(context);
		this.delegate = null;
		this.courseId = cid;
		this.sessionId = sid;
	}

	@Override
	public void onBytes(byte[] bytes) {
	}
}
