/*
 * Dialog button handler with an empty body, so pressing the button only dismisses the dialog.
 */
package app.question;

import android.content.DialogInterface;

public final class CancelClickListener
        implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
