/*
 * Shows a three-entry action dialog when a link button is long-pressed. It reads the link from the
 * pressed view's tag and passes it, with this listener, to LinkActionListener, which acts on the
 * chosen entry.
 */
package app.messenger.post;

import app.attach.AttachmentDialogs;
import app.core2.BaseApplication;

import android.app.AlertDialog;
import android.view.View;

import ir.apgol.teachmebank.R;

public final class LinkLongClickListener implements View.OnLongClickListener {
    public final PostView postView;

    public LinkLongClickListener(PostView postView) {
        this.postView = postView;
    }

    @Override
    public final boolean onLongClick(View v) {
        String link = v.getTag().toString();
        // Entry order must match the positions LinkActionListener tests: copy, share, report.
        String[] titles = new String[]{BaseApplication.getResourceString(R.string.str_copy_link), BaseApplication.getResourceString(R.string.str_share_link), BaseApplication.getResourceString(R.string.str_report_broken_link)};
        AlertDialog.Builder builder = AttachmentDialogs.createListDialog(this.postView.getContainer(), titles, new LinkActionListener(this, link));
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setTitle(R.string.str_select_action);
        builder.create().show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
