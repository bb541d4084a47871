/*
 * Reopens the downloads dialog by calling showDownloads on the browser reached through the delete
 * listener that posted this runnable.
 */
package raldalia.activities;

public final class RefreshDownloadsRunnable implements Runnable
{
    public final DeleteDownloadListener listener;
    public RefreshDownloadsRunnable(DeleteDownloadListener listener) { this.listener = listener; }

    @Override
    public final void run() {
        listener.populator.browser.showDownloads();
    }
}
