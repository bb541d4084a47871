package bravitra.routers;

import android.content.DialogInterface;

/**
 * Dialog click listener whose onClick is empty, so a click runs no code here.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface thisDialog, int which) {

    }
}
