package app.question2;

import android.content.DialogInterface;

/**
 * "No" of the discard-question dialog: closes the dialog and keeps the editor as it is.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
