/*
 * Dialog button listener that only closes its dialog, whatever button index arrives.
 */
package raldalia.activities;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
