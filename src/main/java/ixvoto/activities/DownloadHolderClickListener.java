/*
 * Handles taps on the download bar of WebBrowser, whose tag holds a URL. A tap on the URL that is
 * currently downloading cancels it. A URL with no entry in webBrowser.downloads is loaded in the
 * web view. A fully downloaded file gets a four-item action dialog served by FileActionListener,
 * and any other file starts a download. The listener only reads and writes the activity's public
 * fields (activeDownloadUrl, statusIcon, loadingBar, webView, downloads), so those must be bound
 * before the first tap.
 */
package ixvoto.activities;

import android.view.View;

import app.attach.AttachmentDialogs;
import app.core.BaseApplication;
import app.core.Downloader;
import app.http.FileStorage;

import ir.apgol.teachmebank.R;

import java.io.File;

import org.json.JSONObject;

import app.json.JsonUtils;

/**
 * Click listener of the download holder view in {@link ixvoto.activities.WebBrowser}.
 */
public final class DownloadHolderClickListener implements View.OnClickListener {

    /**
     * Owning activity, kept public so FileActionListener can reach its views and start activities
     * from it.
     */
    public final WebBrowser webBrowser;

    public DownloadHolderClickListener(WebBrowser webBrowser) {
        this.webBrowser = webBrowser;
    }

    @Override
    public void onClick(View v) {

        // Without a tag there is no URL to act on, and every later step calls toString on it.
        if (v.getTag() == null)
            return;

        //cancel downloading
        if (webBrowser.activeDownloadUrl != null && webBrowser.activeDownloadUrl.equalsIgnoreCase(v.getTag().toString())) {
            // The active URL is cleared before the shared task is cancelled, so a second tap on
            // the same bar is not treated as another cancel.
            webBrowser.activeDownloadUrl = null;

            if (Downloader.activeTask != null) {
                Downloader.activeTask.cancel(true);
            }
            webBrowser.statusIcon.setImageResource(R.drawable.icon_download);
            webBrowser.loadingBar.setVisibility(View.INVISIBLE);
            return;
        }

        // The tag is the key for the entry describing this attachment; a missing entry means the
        // URL is an ordinary link, not a download.
        JSONObject attachmentFindArg = JsonUtils.getObject(v.getTag().toString(), webBrowser.downloads);

        if(attachmentFindArg==null) {
            webBrowser.webView.loadUrl(v.getTag().toString());
            return;
        }

        String file_name = JsonUtils.getString("filename", attachmentFindArg);
        String savedName = JsonUtils.getString("filesave", attachmentFindArg);
        final long file_size = JsonUtils.getLong("filesize", attachmentFindArg);

        // The local path comes from the saved name, not the display name, so two attachments with
        // the same file name do not collide.
        String filePath = BaseApplication.fileStorage.resolveFilePath(savedName, null);
        File selectedFile = new File(filePath);

        //if file downloaded open file
        if (selectedFile.length() == file_size) {

            // The order of these items is the contract with FileActionListener, which maps index 0
            // to open, 1 to share, 2 to delete and 3 or above to close.
            String[] items = {BaseApplication.getResourceString(R.string.str_open_file), BaseApplication.getResourceString(R.string.str_share_file),
                    BaseApplication.getResourceString(R.string.str_delete_file), BaseApplication.getResourceString(R.string.str_close)};

            AttachmentDialogs.createListDialog(webBrowser, items, new FileActionListener(this,filePath,savedName)).create().show();

        } else        //else start downloader
            webBrowser.startDownload(v.getTag().toString(), file_name, savedName,FileStorage.getMimeType(file_name),file_size);

    }
}
