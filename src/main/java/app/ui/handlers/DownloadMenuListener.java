/*
 * Handles the popup menu for one download row, keyed by its URL. Each item id selects one branch:
 * start the download, copy the URL, confirm deletion through DeleteDownloadListener, toggle a
 * local stream server, or open a player for the file being downloaded. Branches that only report
 * something set toastMessage, which is shown once at the end if it is non-empty. The stream
 * branches share state through the manager's currentPath and appRef, Downloader's active task and
 * DocumentLoader's cached server state.
 */
package app.ui.handlers;

import raldalia.activities.DownloadManager;
import raldalia.activities.VideoPlayer;
import raldalia.activities.WebBrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.core.Downloader;
import app.core2.BaseApplication;
import app.core2.SystemUtils;
import app.http.FileStorage;
import app.http.FormatUtils;
import app.http.DocumentLoader;
import app.http.StreamServerState;
import app.json.JsonUtils;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class DownloadMenuListener implements PopupMenu.OnMenuItemClickListener
{
    public final DownloadManager downloadManager;
    public final String url;

    public DownloadMenuListener(DownloadManager downloadManager, String url)
    {
        this.downloadManager = downloadManager;
        this.url = url;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Stays empty unless a branch needs a message; empty means no toast is shown.
        String toastMessage = "";
        if(item.getItemId() == R.id.action_dl_startDownload)
        {
            downloadManager.startDownload(url);
        }
        else if(item.getItemId() == R.id.action_dl_copyAddress)
        {
            SystemUtils.copyToClipboard("Post Text", url);
            BaseApplication.toastRes(R.string.str_link_copyed);
        }
        else if(item.getItemId() == R.id.action_dl_deleteDownload)
        {
            DownloadManager manager = downloadManager;
            final String current = url;
            final AlertDialog.Builder builder = new AlertDialog.Builder(manager);
            // The dialog is built on the manager activity and is not cancelable, so only the
            // Delete or Cancel button closes it.
            builder.setCancelable(false)
                    .setIcon(android.R.drawable.ic_delete);
            builder
                    .setTitle("Confirm Delete")
                    .setMessage("You Sure Wanna Delete This Download ?");
            final DialogInterface.OnClickListener listener = new DeleteDownloadListener(manager, current);
            // Add "Delete" and "Cancel" buttons to the dialog
            builder.setPositiveButton("Delete", listener);
            builder
                    .setNegativeButton("Cancel", new NoOpClickListener());
            final AlertDialog dialog = builder.create();
            dialog.show();
            toastMessage = "";
        }
        else if(item.getItemId() == R.id.action_dl_startStream)
        {
            DownloadManager manager = downloadManager;
            final String current = url;
            // Looks up this URL's entry in the downloads JSON and keeps its saved file path as the
            // manager's current path.
            JSONObject object = JsonUtils.getObject(current, manager.downloadsJson);
            String path = JsonUtils.getString("path", object);
            manager.currentPath = path;
            // appRef works as the on/off switch: null means no stream is running, so this branch
            // starts one; otherwise the else branch stops it and clears appRef.
            if(manager.appRef == null)
            {
                String systemIp = SystemUtils.getLocalIpAddress();
                // Falls back to the loopback address when no local IP is found.
                final String localIP = (systemIp != null ? systemIp : "127.0.0.1");
                // startDownload is called for this URL before the loader is given
                // Downloader.activeTask.
                manager.startDownload(current);
                final DocumentLoader.LoadCallback loadCallback = new DocumentLoader.LoadCallback() {

                    @Override
                    public void onLoaded(String url) {
                        SystemUtils.copyToClipboard("Stream Address", url);
                        final String[] sizeUnits = FormatUtils.sizeUnits;
                        String mime = FileStorage.getMimeType(url);
                        final DownloadManager parent = downloadManager;
                        parent.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.parse(url), mime));
                        BaseApplication.showToastMessage("Stream Started");
                    }

                };
                final String path2 = manager.currentPath;
                // The loader's return value becomes appRef, so the next tap on this item takes the
                // stop branch.
                manager.appRef = DocumentLoader.load(manager, path2, Downloader.activeTask, localIP, loadCallback);
            }
            else
            {
                // While a download is running, startDownload is called again for this URL before
                // the server is stopped.
                if(Downloader.isDownloading())
                {
                    manager.startDownload(current);
                }
                // Stop the running stream server
                final StreamServerState state = DocumentLoader.cache;
                // Clearing running and interrupting the server thread stops the server; a null
                // thread is only logged.
                state.running = false;
                if(state.serverThread == null)
                {
                    Log.e("x4.c", "Server was stopped without being started.");
                }
                else
                {
                    Log.e("x4.c", "Stopping server.");
                    state.serverThread.interrupt();
                }
                toastMessage = "Stream Finished";
                manager.appRef = null;
            }
        }
        else if(item.getItemId() == R.id.action_dl_playStream)
        {
            final DownloadManager context = downloadManager;
            context.currentPath = JsonUtils.getString("path", JsonUtils.getObject(url, context.downloadsJson));
            // Playing needs this exact URL to be the active download; any other state only sets a
            // message.
            if(!Downloader.isDownloading() || !Downloader.activeTask.equals(url))
            {
                toastMessage = "Start Downloading First";
            }
            else
            {
                final String path = context.currentPath;
                final String[] sizeUnits = FormatUtils.sizeUnits;
                final String mime = FileStorage.getMimeType(path);
                // Only MIME types containing "video" are opened; mp4 files go to WebBrowser and
                // every other video extension to VideoPlayer, each given the URL and the local
                // path.
                if(mime.indexOf("video") >= 0)
                {
                    final String ext = FileStorage.getFileExtension(path);
                    final Intent videoPlayer = ext.equals("mp4") ?
                            new Intent(context, WebBrowser.class) : new Intent(context, VideoPlayer.class);
                    videoPlayer.putExtra("FileUrl", url);
                    videoPlayer.putExtra("FilePath", path);
                    context.startActivity(videoPlayer);
                }
                else
                {
                    toastMessage = "File Not Streamable : " + FileStorage.getMimeType(path);
                }
            }
        }
        if(!toastMessage.isEmpty())
            BaseApplication.showToastMessage(toastMessage);
        // Returning false reports the click as not consumed to the popup menu.
        return false;
    }

}
