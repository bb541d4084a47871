/*
 * Runnable that reports the default media image path, through onCompressionDone, to the host held
 * by the given report callback.
 */
package app.ui.handlers;

import app.attach.MediaStorage;

public final class ReportPathRunnable implements Runnable
{
    // Fields
    public final CompressionHost.ReportCallback parent;

    public ReportPathRunnable(CompressionHost.ReportCallback parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        String path = MediaStorage.defaultImagePath();
        CompressionHost parent = this.parent.host;
        parent.onCompressionDone(path);
    }

}
