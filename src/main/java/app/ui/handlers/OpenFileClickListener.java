/*
 * Dialog button handler that closes the dialog and, 250 ms later on the main handler, opens the
 * file at the stored path through SystemUtils.openFile with a null third argument.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.DialogInterface;

import app.core2.SystemUtils;

public final class OpenFileClickListener implements DialogInterface.OnClickListener
{
    public final String path;
    public final Context context;

    public OpenFileClickListener(Context context, String path)
    {
        this.path = path;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        final android.os.Handler handler = SystemUtils.mainHandler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemUtils.openFile(context, path, null);
            }
        }, 250);

    }

}
