/*
 * Dialog button listener that cancels the dialog it belongs to.
 */
package app.attach;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener
{
	public void onClick(DialogInterface dialog, int which)
	{dialog.cancel();}

}
