/*
 * Dialog button handler that closes the dialog, then, 250 ms later on the main handler, shares the
 * file at the stored path through the file share helper.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.DialogInterface;

import app.attach.FileShareHelper;
import app.core2.SystemUtils;

import java.io.File;

public final class DeleteFileClickListener implements DialogInterface.OnClickListener
{
    public final Context context;
    public final String path;

    public DeleteFileClickListener(Context context, String path)
    {
        this.context = context;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        final android.os.Handler handler = SystemUtils.mainHandler;
        // The share runs later on the main handler, not inside this click callback, so it starts
        // after the dismiss.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final File mFile = new File(path);
                FileShareHelper.shareFile(context, mFile);
            }
        }, 250);
    }

}
