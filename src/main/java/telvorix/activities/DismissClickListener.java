/*
 * Dialog button listener with an empty body, used where a button only needs to close its dialog.
 */
package telvorix.activities;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dlg, int btn) {}
}
