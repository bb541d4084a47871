/*
 * Handles only text replies; byte replies are ignored. The encrypted write comes before
 * loadCourseSubjects and the broadcast, so listeners are told of the update only after the store
 * has reloaded.
 */
package app.lms.views;

import app.net.ResponseCallback;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import app.attach.MediaStorage;
import app.core.BaseApplication;
import app.core.Downloader;

/**
 * Reply handler for the course subjects fetch: stores the reply in
 * {@code courses_subjects.xml}, reloads the subjects and broadcasts the update.
 */
public final class SubjectsSyncCallback extends ResponseCallback {
	@Override
	public void onResult(String response) {
		JSONObject json = Downloader.parseJson(response);
		// An unparsable reply ends here, so the stored file, the store and the listeners stay as
		// they were.
		if (json == null) {
			LmsApi.getLmsJsonUrl("subjects");
			return;
		}
		LmsSyncManager lmsStore = BaseApplication.lmsStore;
		String jsonString = json.toString();
		String path = BaseApplication.fileStorage.lmsDir + "/courses_subjects.xml";
		MediaStorage.writeEncryptedFile(jsonString, path);
		lmsStore.loadCourseSubjects();
		app.core2.BaseApplication.broadcastIntent(null, new Intent("raldalia.Lms.subjectsupdate"));
	}


	public SubjectsSyncCallback(Context context) {
		super(context);
	}

	@Override
	public void onBytes(byte[] bytes) {
	}
}
