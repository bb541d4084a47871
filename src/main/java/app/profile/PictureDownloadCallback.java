/*
 * Receives a Base64-encoded picture as raw bytes, decodes it and writes it into the images
 * directory under the picture name, then broadcasts an image sync for the pid. Text replies are
 * ignored, and any failure while decoding or writing is swallowed before the broadcast.
 */
package app.profile;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;

import app.attach.MediaStorage;
import app.core.BaseApplication;
import app.http.FileStorage;

import app.net.ResponseCallback;

public final class PictureDownloadCallback extends ResponseCallback {
	public final String pictureName;
	public final String pid;

	public PictureDownloadCallback(Context context, String pictureName, String pid) {
		super(context);
		this.pictureName = pictureName;
		this.pid = pid;
	}
	@Override
	public void onResult(String response) {}

	@Override
	public void onBytes(byte[] responseData) {

		try {
			byte[] imageBytes = Base64.decode(responseData, Base64.DEFAULT);
			String imagesDir = String.valueOf(BaseApplication.fileStorage.imagesDir);
			String candidate = imagesDir + "/" + pictureName;
			// A name that resolves outside the images directory, for example one containing ../,
			// is dropped without writing anything.
			if (!isInsideDir(imagesDir, candidate)) {
				return;
			}
			String path = MediaStorage.resolveExistingPath(candidate);
			FileStorage.writeBytes(path, imageBytes);
			ProfileApi.broadcastImageSync(pid);
		} catch (Exception e) {
		}
	}

	/**
	 * Canonical paths resolve .. segments and symbolic links before the prefix comparison.
	 */
	private static boolean isInsideDir(String baseDir, String candidate) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(candidate).getCanonicalPath();
		// The separator is appended so a sibling such as /data/images2 does not pass as inside
		// /data/images. The prefix there is /data/images/.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
}
