package app.lms.views;

import app.net.ResponseCallback;

import android.content.Intent;

import org.json.JSONObject;

import app.attach.ItemsDatabase;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;
import app.core.LocalDataStore;

/**
 * Reply handler for a course info update. Runs the optional delegate first;
 * when the reply's code matches the requested course, upserts the course
 * record and broadcasts a course update carrying the course id.
 */
public final class CourseUpdateCallback extends ResponseCallback {
	/** Optional caller-supplied follow-up, {@code null} when the caller has none. */
	public final ResponseCallback delegate;

	/**
	 * Course id the update request was made for -- checked against the
	 * reply's own code and sent as the broadcast's {@code CID_UPDATE} extra.
	 */
	public final java.lang.String courseId;

	@Override
	public void onResult(String response) throws java.io.IOException {
		ResponseCallback cb = delegate;
		// The delegate runs first on every reply, including unparseable ones and ones for a
		// different course.
		if (cb != null) cb.onResult(response);
		JSONObject json = Downloader.parseJson(response);
		java.lang.String cid = courseId;
		if (json == null) {
			LmsApi.getLmsJsonUrl(cid);
			return;
		}
		java.lang.String echoedId = ItemBase.getCode(json);
		// A reply whose code differs from the requested course id is dropped: no store write and
		// no broadcast.
		if ((echoedId) != (null) && (echoedId.equals(cid))) {
			LocalDataStore lmsStore = BaseApplication.lmsStore;
			if (cid != null) {
				JSONObject snapshot = ItemsDatabase.toItemRecord(json);
				// If toItemRecord gives null, the upsert is skipped but the broadcast still goes
				// out.
				if (snapshot != null) lmsStore.database.upsertItem(null, snapshot);
			}
			android.content.Intent broadcast = new Intent("raldalia.Lms.courseupdate");
			broadcast.putExtra("CID_UPDATE", cid);
			app.core2.BaseApplication.broadcastIntent(null, broadcast);
		}
	}


	/**
	 * @param delegate nullable follow-up callback, run first on every reply.
	 */
	public CourseUpdateCallback(android.content.Context context, ResponseCallback delegate, java.lang.String courseId) {
		super(context);
		this.delegate = delegate;
		this.courseId = courseId;
	}

	@Override
	public void onBytes(byte[] bytes) {
	}
}
