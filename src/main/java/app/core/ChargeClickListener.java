/*
 * Shows a toast asking the user to charge their account, then dismisses the purchase dialog it was
 * built with, for the dialog's charge button.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;

import app.core2.BaseApplication;

public final class ChargeClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public ChargeClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        BaseApplication.showToastMessage("Please Charge Your Account");
        dialog.dismiss();
    }
}
