/*
 * Dialog click handler that deletes the given file and then switches the status icon inside the
 * given row view to the download icon, so the row shows the file can be fetched again.
 */
package app.core;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import ir.apgol.teachmebank.R;

import java.io.File;

public final class DeleteFileClickListener implements DialogInterface.OnClickListener {
    public final File file;
    public final View view;

    public DeleteFileClickListener(File file, View view) {
        this.file = file;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        File file = this.file;
        file.delete();
        View view = this.view;
        // The icon update runs whether or not the delete succeeded, and it is skipped silently if
        // the view has no such child or the child is not an ImageView.
        try {
            ImageView icon = (ImageView) view.findViewById(R.id.ImgFileStat);
            icon.setImageResource(R.drawable.icon_download);
        } catch (Exception ignored) {
        }
    }
}
