package app.lms.views;

import android.content.DialogInterface;

/**
 * Button listener that does nothing; the button just closes the dialog.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
