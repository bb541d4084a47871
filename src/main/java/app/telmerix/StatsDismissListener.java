package app.telmerix;

import android.content.DialogInterface;

/**
 * Closes the stats dialog and changes nothing else.
 */
public final class StatsDismissListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
