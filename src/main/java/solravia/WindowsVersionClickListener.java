/*
 * Handles the dialog's Windows-version button: copies one address to the clipboard under the label
 * "WebVersion", asks FormatUtils.openUrl to open a second address with the router activity as
 * context, and shows a link-copied toast.
 */
package solravia;

import android.content.DialogInterface;

import ir.apgol.teachmebank.R;

import app.core2.BaseApplication;
import app.core2.SystemUtils;

import app.http.FormatUtils;

public final class WindowsVersionClickListener implements DialogInterface.OnClickListener {
    /**
     * Used only to reach the router activity through dialogRunnable.listener.router.
     */
    public final ShowWebVersionDialogRunnable dialogRunnable;

    public WindowsVersionClickListener(ShowWebVersionDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SystemUtils.copyToClipboard("WebVersion", "http://db.example/");
        FormatUtils.openUrl(dialogRunnable.listener.router, "http://dl.example");
        BaseApplication.toastRes(R.string.str_link_copyed);
    }
}
