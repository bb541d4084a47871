package app.lms.views;

import app.net.ResponseCallback;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import app.attach.MediaStorage;
import app.core.BaseApplication;
import app.core.Downloader;

/**
 * Reply handler for the class subjects fetch: stores the reply in
 * {@code classes_subjects.xml}, reloads the class subjects and broadcasts the
 * update.
 */
public final class ClassSubjectsSyncCallback extends ResponseCallback {
	@Override
	public void onResult(String response) {
		JSONObject json = Downloader.parseJson(response);
		if (json == null) {
			// An unparseable reply leaves the stored file and the loaded subjects unchanged.
			LmsApi.getLmsJsonUrl("class_subjects");
			return;
		}
		LmsSyncManager lmsStore = BaseApplication.lmsStore;
		String jsonString = json.toString();
		String path = BaseApplication.fileStorage.lmsDir + "/classes_subjects.xml";
		MediaStorage.writeEncryptedFile(jsonString, path);
		lmsStore.loadClassSubjects();
		// Uses the same action as the course subjects update, so one receiver covers both.
		app.core2.BaseApplication.broadcastIntent(null, new Intent("raldalia.Lms.subjectsupdate"));
	}


	public ClassSubjectsSyncCallback(Context context) {
		super(context);
	}

	@Override
	public void onBytes(byte[] bytes) {
	}
}
