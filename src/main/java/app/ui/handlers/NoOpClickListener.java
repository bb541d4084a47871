/*
 * Dialog button handler that does nothing; the dialog still closes as its buttons normally do.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which) {}

}
