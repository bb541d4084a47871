package app.messenger.post;

import android.view.View;

/**
 * Click on an image row whose file is already on disk: the picture is shown, so the tap is passed
 * on as a long click, as ComponentViewer does for a shown image.
 */
public final class LocalImageClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		view.performLongClick();
	}
}
