/*
 * Confirm-button handler that removes one download entry from the manager's downloads JSON, saves
 * the whole JSON again as a preference string under the manager's list key, and refreshes the
 * shown list.
 */
package app.ui.handlers;

import raldalia.activities.DownloadManager;

import android.content.DialogInterface;

import app.core2.BaseApplication;

public final class DeleteDownloadListener implements DialogInterface.OnClickListener
{
    public final DownloadManager manager;
    public final String downloadKey;

    public DeleteDownloadListener(DownloadManager manager, String downloadKey)
    {
        this.manager = manager;
        this.downloadKey = downloadKey;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // A key that is already gone leaves preferences and the list untouched.
        if(!manager.downloadsJson.has(downloadKey))
            return;

        manager.downloadsJson.remove(downloadKey);
        final String jsonStr = manager.downloadsJson.toString();
        BaseApplication.savePrefString(manager.downloadsListKey, jsonStr);
        manager.refreshList();
    }
}
