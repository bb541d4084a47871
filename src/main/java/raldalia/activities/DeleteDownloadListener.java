/*
 * Deletes one saved download when its trash icon is tapped. The entry keyed by the icon's tag is
 * removed from the browser's download map, and the smaller map is saved under the sanitized start
 * URL. The file named by the entry's "filesave" field is then deleted, and the list dialog is
 * closed and rebuilt shortly after.
 */
package raldalia.activities;

import app.attach.AttachmentDialogs;
import app.core.BaseApplication;
import app.core2.SystemUtils;

import android.view.View;

import java.io.File;

import org.json.JSONObject;

import app.json.JsonUtils;

public final class DeleteDownloadListener implements View.OnClickListener {

    public final DownloadListPopulator populator;
    public DeleteDownloadListener(DownloadListPopulator populator) {
        this.populator = populator;
    }

    @Override
    public final void onClick(View view )
    {
        String url = AttachmentDialogs.sanitizeFileName(populator.browser.startUrl);
        JSONObject download = JsonUtils.getObject(view.getTag().toString(),populator.browser.downloads);
        populator.browser.downloads.remove(view.getTag().toString());
        BaseApplication.fileStorage.saveDownloadJson(url, populator.browser.downloads.toString());
        // The entry was fetched before it was removed from the map, so its "filesave" field can
        // still be read here.
        String filename = JsonUtils.getString("filesave", download);
        filename = BaseApplication.fileStorage.resolveFilePath(filename,null);
        File file = new File(filename);
        if ( file.exists() ) file.delete();
        populator.dialog.dismiss();
        // The list is rebuilt 250 ms later through RefreshDownloadsRunnable, which calls
        // showDownloads and opens a new dialog after this one has been dismissed.
        SystemUtils.mainHandler.postDelayed(new RefreshDownloadsRunnable(this), 250);
    }
}
