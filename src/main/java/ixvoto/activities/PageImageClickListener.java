/*
 * Handles a tap on a rendered PDF page by offering three share actions in a list dialog. The
 * choice is handled by a ShareOptionListener, which gets this listener (for the page holder and
 * context) and the tapped image.
 */
package ixvoto.activities;

import app.attach.AttachmentDialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import android.app.AlertDialog;

import ir.apgol.teachmebank.R;

import app.core2.BaseApplication;

public final class PageImageClickListener implements View.OnClickListener {
    public final PdfViewer.PdfPageAdapter.PdfPageViewHolder holder;
    public final Context context;

    public PageImageClickListener(PdfViewer.PdfPageAdapter.PdfPageViewHolder holder, Context context){
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The cast holds because the page holder attaches this listener only to its ImageView.
        ImageView imageView = (ImageView) v;

        // Order matters: ShareOptionListener reads index 0 as share the image, 1 as edit then
        // share, and 2 as share the whole PDF file.
        String[] items = new String[]{
            BaseApplication.getResourceString(R.string.str_share),
            BaseApplication.getResourceString(R.string.str_edit_then_share),
            BaseApplication.getResourceString(R.string.str_share_file)
        };

        AlertDialog.Builder builder = AttachmentDialogs.createListDialog(
            v.getContext(),
            items,
            new ShareOptionListener(this, v, imageView)
        );

        builder.setIcon(R.drawable.icon_share);
        builder.setTitle(R.string.str_select_action);
        builder.create().show();
    }
}
