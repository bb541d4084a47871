/*
 * Handles the copy-link button of the web-version dialog: it copies a fixed address to the
 * clipboard under the label "WebVersion", then shows a link-copied toast.
 */
package solravia;

import android.content.DialogInterface;

import ir.apgol.teachmebank.R;

import app.core2.BaseApplication;
import app.core2.SystemUtils;

public final class CopyLinkClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        SystemUtils.copyToClipboard("WebVersion", "http://bat.example");
        BaseApplication.toastRes(R.string.str_link_copyed);
    }
}
