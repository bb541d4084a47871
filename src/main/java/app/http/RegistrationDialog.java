/*
 * Dialog whose setCancelable and setIcon calls go to a static builder rather than to itself; each
 * constructor call replaces that builder for every instance.
 */
package app.http;

import raldalia.activities.Registeration;

import android.app.AlertDialog;

public final class RegistrationDialog extends AlertDialog {
    public static AlertDialog.Builder builder;

    public RegistrationDialog(Registeration context) {
        super(context);

        builder = new AlertDialog.Builder(context);
    }

    @Override
    public final void setCancelable(boolean status) {
        builder.setCancelable(status);

    }

    @Override
    public final void setIcon(int iconResourceId) {
        builder.setIcon(iconResourceId);
    }
}
