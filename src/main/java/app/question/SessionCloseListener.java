/*
 * Dialog button handler with an empty body; pressing the button only dismisses the session dialog.
 */
package app.question;

import android.content.DialogInterface;

public final class SessionCloseListener
        implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
