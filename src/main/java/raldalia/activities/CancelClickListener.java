/*
 * Dialog button listener that simply cancels the dialog whose button was pressed.
 */
package raldalia.activities;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
