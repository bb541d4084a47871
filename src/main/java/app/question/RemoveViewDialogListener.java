/*
 * On confirm, removes the inherited anchor view from its parent, which must be a LinearLayout. The
 * parent stays visible while at least one child remains and is hidden once it is empty.
 */
package app.question;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import app.attach.AttachmentDialogs;

public final class RemoveViewDialogListener extends AttachmentDialogs.ConfirmClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        LinearLayout parentLayout = (LinearLayout) anchor.getParent();
        parentLayout.removeView(anchor);
        int remaining = parentLayout.getChildCount();
        if (remaining >= 1) {
            parentLayout.setVisibility(View.VISIBLE);
        } else {
            parentLayout.setVisibility(View.GONE);
        }
    }
}
