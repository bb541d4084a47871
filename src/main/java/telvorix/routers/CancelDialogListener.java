/*
 * Ignores the button press and leaves closing the dialog to its own button handling.
 */
package telvorix.routers;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
    }
}
