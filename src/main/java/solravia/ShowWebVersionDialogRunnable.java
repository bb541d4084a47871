/*
 * Shows the web-version dialog over the router activity, with the
 * app_teachme_bank_dialog_web_version layout as its body. The positive button copies a link
 * through CopyLinkClickListener, and the neutral button goes to WindowsVersionClickListener.
 */
package solravia;

import android.app.AlertDialog;

import java.util.Objects;

import ir.apgol.teachmebank.R;

public final class ShowWebVersionDialogRunnable implements Runnable {
    public final RouteItemClickListener listener;

    public ShowWebVersionDialogRunnable(RouteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(listener.router));
        builder.setTitle(R.string.str_web_version);
        builder.setView(R.layout.app_teachme_bank_dialog_web_version);
        builder.setPositiveButton(R.string.str_copy_link, new CopyLinkClickListener());
        // This runnable is handed to the listener so it can reach the router activity through
        // listener.router when it opens an address.
        builder.setNeutralButton(R.string.str_windows_version, new WindowsVersionClickListener(this));
        // show
        builder.create().show();
    }
}
