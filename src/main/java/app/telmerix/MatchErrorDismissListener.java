/*
 * Serves as the cancel button of the server-unreachable dialog: it closes that dialog and sets the
 * shared GameViewerActivity.sRequestDialog to null.
 */
package app.telmerix;

import android.content.DialogInterface;

public final class MatchErrorDismissListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		GameViewerActivity.sRequestDialog = null;
	}
}
