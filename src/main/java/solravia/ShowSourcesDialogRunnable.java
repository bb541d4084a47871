/*
 * Shows a dialog with no buttons, titled with the sources string, whose body is the
 * app_teachme_bank_dialog_sources layout. A missing router fails with NullPointerException in
 * requireNonNull.
 */
package solravia;

import android.app.AlertDialog;

import java.util.Objects;

import ir.apgol.teachmebank.R;

public final class ShowSourcesDialogRunnable implements Runnable {
    public final RouteItemClickListener listener;

    public ShowSourcesDialogRunnable(RouteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(listener.router));
        builder.setTitle(R.string.str_sources);
        builder.setView(R.layout.app_teachme_bank_dialog_sources);
        builder.create().show();
    }
}
