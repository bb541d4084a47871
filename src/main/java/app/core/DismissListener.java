/*
 * Dismisses the dialog given to its constructor when clicked, as done for the purchase dialog's
 * exit button.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;

public final class DismissListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
