/*
 * Stop button of the timeout dialog; it only dismisses the dialog and takes no other action on the
 * page.
 */
package raldalia.activities;

import android.content.DialogInterface;

public final class StopDialogDismissListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
