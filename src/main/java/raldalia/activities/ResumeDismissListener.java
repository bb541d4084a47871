/*
 * Positive button of the download-in-progress exit dialog; it only dismisses the dialog and leaves
 * the download and the activity running.
 */
package raldalia.activities;

import android.content.DialogInterface;

public final class ResumeDismissListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
