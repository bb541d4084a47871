package app.messenger.post;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import app.net.ResponseCallback;

/**
 * Shows an auto-downloaded image once its file is complete: the status icon is hidden and the
 * picture is loaded from the file. The download reply is "true" when the file was saved.
 */
public final class DownloadCallback extends ResponseCallback {
	public final File file;
	public final ImageView statusImage;
	public final ImageView imageView;

	public DownloadCallback(Context context, File file, ImageView statusImage, ImageView imageView) {
		super(context);
		this.file = file;
		this.statusImage = statusImage;
		this.imageView = imageView;
	}

	@Override
	public void onResult(String result) {
	}

	@Override
	public void onBytes(byte[] bytes) {
		if (bytes == null || !new String(bytes).equals("true") || !file.isFile()) {
			return;
		}
		statusImage.setVisibility(View.INVISIBLE);
		imageView.setImageURI(Uri.parse(file.getAbsolutePath()));
	}
}
