package app.lms.views;

import android.content.DialogInterface;

/** Dialog button listener that does nothing. */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
	/**
	 * The button still closes the dialog; nothing else happens.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
