/*
 * Handles taps on the download strip, whose tag holds a download link. A tap on the active link
 * cancels the running task and resets the strip. A link with no saved entry is loaded in the
 * WebView. An entry whose file on disk has exactly the recorded size gets an open, share, delete
 * or close dialog served by FileOptionsListener. Any other entry goes to startDownload.
 */
package raldalia.activities;

import android.app.AlertDialog;
import android.view.View;

import app.attach.AttachmentDialogs;
import app.core.BaseApplication;
import app.core.Downloader;
import app.http.FileStorage;

import ir.apgol.teachmebank.R;

import java.io.File;

import org.json.JSONObject;

import app.json.JsonUtils;

public final class DownloadItemClickListener implements View.OnClickListener {

    public final WebBrowser browser;
    public DownloadItemClickListener(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(View view)
    {
        if ( view.getTag() == null ) return;
        // The comparison ignores case, so a tag that differs from activeDownloadUrl only in letter
        // case still counts as the running download.
        if ( (browser.activeDownloadUrl != null) && (browser.activeDownloadUrl.equalsIgnoreCase(view.getTag().toString())) )
        {
            browser.activeDownloadUrl = null;
            // The cancel goes to the shared Downloader.activeTask, whatever link that task is
            // fetching.
            if ( Downloader.activeTask != null ) Downloader.activeTask.cancel(true);
            browser.statusIcon.setImageResource(R.drawable.icon_download);
            browser.loadingBar.setVisibility(View.INVISIBLE);
            return;
        }
        JSONObject download = JsonUtils.getObject(view.getTag().toString(),browser.downloads);
        if ( download == null ) {
            browser.webView.loadUrl(view.getTag().toString());
            return;
        }
        String filename = JsonUtils.getString("filename",download);
        String saveName = JsonUtils.getString("filesave",download);
        long absSize = JsonUtils.getLong("filesize",download);
        String filesave = BaseApplication.fileStorage.resolveFilePath(saveName,null);
        File file = new File(filesave);
        // Only an exact byte match counts as complete. For example, recorded 1048576 and a file of
        // 1048576 opens the options dialog. A missing file has length 0, so it matches only a
        // recorded size of 0.
        if ( absSize == file.length() ) {
            // The order of these four items sets the which values 0 to 3 that FileOptionsListener
            // switches on.
            AlertDialog.Builder optionsDialog = AttachmentDialogs.createListDialog(browser
                    , new String[]{BaseApplication.getResourceString(R.string.str_open_file)
                            , BaseApplication.getResourceString(R.string.str_share_file)
                            , BaseApplication.getResourceString(R.string.str_delete_file)
                            , BaseApplication.getResourceString(R.string.str_close)}
                    , new FileOptionsListener(this,filesave,saveName));
            AlertDialog optionsDialogAlert = optionsDialog.create();
            optionsDialogAlert.show();
            return;
        }
        browser.startDownload(view.getTag().toString(),filename,saveName,FileStorage.getMimeType(filename),absSize);
    }

}
