/*
 * Dialog button handler that only cancels its dialog; it serves as the offline warning's retry
 * button.
 */
package app.question;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
