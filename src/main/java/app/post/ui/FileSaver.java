package app.post.ui;

import java.io.File;

import org.json.JSONObject;

import app.attach.MediaStorage;
import app.core.BaseApplication;
import app.http.FileStorage;
import app.messenger.post.PostView;

import ir.apgol.teachmebank.R;

/**
 * Saves a post's downloaded file into the public Downloads folder under the app's folder. A secure
 * file is decrypted to the temporary path for its type first, and the copy keeps the original
 * name.
 */
public final class FileSaver implements Runnable {
	public final PostView postView;
	public final String path;
	public final JSONObject fileObject;
	public final String type;

	public FileSaver(PostView postView, String path, JSONObject fileObject, String type) {
		this.postView = postView;
		this.path = path;
		this.fileObject = fileObject;
		this.type = type;
	}

	@Override
	public final void run() {
		File file = new File(path);
		if (!file.isFile()) {
			BaseApplication.toastRes(R.string.str_file_not_found);
			return;
		}
		String source = path;
		if (fileObject != null && fileObject.has("secure")) {
			source = MediaStorage.pathForMimeType(type);
			if (!MediaStorage.decryptFile(file, source)) {
				BaseApplication.toastRes(R.string.str_file_not_found);
				return;
			}
		}
		if (FileStorage.copyToDownloads(source, BaseApplication.appFolder + "/" + file.getName(), null)) {
			BaseApplication.toastRes(R.string.str_file_saved_successfully);
		}
	}
}
