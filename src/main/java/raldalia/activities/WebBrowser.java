/*
 * An in-app browser activity built on a WebView, with one download strip and a stored download
 * record per start URL. onCreate loads the saved map for the "url" extra, configures the WebView,
 * and installs BrowserWebViewClient plus a download listener that names the file and calls
 * startDownload. startDownload either records and saves a new entry and starts Downloader, or
 * shows or resumes a recorded one. Progress broadcasts received while the activity is resumed
 * update the strip. The downloads dialog, the menus and back handling all share downloads,
 * activeDownloadUrl and controlDialog.
 */
package raldalia.activities;

import app.attach.AppUtils;
import app.attach.AttachmentDialogs;
import app.attach.MediaStorage;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core2.SystemUtils;
import app.http.FileStorage;
import app.http.FormatUtils;
import app.http.ProgressDialogBuilder;
import app.json.JsonUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ir.apgol.teachmebank.R;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") public class WebBrowser extends Activity
{
    public WebView webView;
    /**
     * Maps each download link to an object holding "filename" (display name), "filesave" (stored
     * name resolved through fileStorage) and "filesize". It stays null until loaded from storage
     * or until a first download creates it.
     */
    public JSONObject downloads;
    /**
     * Timeout dialog that is shown during navigation and dismissed by BrowserWebViewClient,
     * PageTitleCallback and the download listener.
     */
    public ProgressDialogBuilder controlDialog;
    /**
     * Link whose transfer the strip treats as running, or null. It is set when a download starts
     * or resumes and cleared on finish, on a cancelling tap, or when the file is found complete.
     */
    public String activeDownloadUrl = null;
    /**
     * Value of the "url" extra; its sanitized form is the key under which the download map is read
     * and saved.
     */
    public String startUrl;
    public LinearLayout downloadHolder;
    public ImageView statusIcon;
    public ProgressBar downloadProgress;
    public ImageView closeButton;
    public TextView fileNameView;
    public TextView percentView;
    public TextView titleView;
    /**
     * URL of the last finished page, used by refresh, copy and open-outside actions and by the
     * title fallback.
     */
    public String currentUrl;
    public ProgressBar loadingBar;
    public ImageView fileTypeIcon;

    /**
     * Builds a ProgressDialogBuilder wrapping a non-cancelable alert that asks whether to stop a
     * slow action, or returns null once the activity is destroyed. autoDismissAt is set to 15 in
     * whatever unit ProgressDialogBuilder uses. The stop button only dismisses the alert. The
     * continue button stores a freshly built dialog in controlDialog and shows it.
     */
    public ProgressDialogBuilder createTimeoutDialog()
    {
        if ( isDestroyed() ) return null;
        ProgressDialogBuilder dialog = new ProgressDialogBuilder(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_control_time);
        builder.setMessage(R.string.str_action_is_taking_to_long_to_execute_do_you_stop_it);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_stop_it, new StopDialogDismissListener());
        builder.setNegativeButton(R.string.str_continue, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                controlDialog = createTimeoutDialog();
                controlDialog.create().show();
            }
        });
        AlertDialog dialog2 = builder.create();
        dialog.doneDialog = dialog2;
        dialog.autoDismissAt = 15;
        return dialog;
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        // If the layout cannot be inflated, the activity shows a toast, writes "1" to logB.dat in
        // the files directory and finishes before any WebView or download field is set.
        try {
            setContentView(getLayoutInflater().inflate(getLayoutId(), null));
        }
        catch (Exception e) {
            BaseApplication.toastRes(R.string.str_internal_browser_is_not_supported);
            FileStorage.saveTextToFilesDir("logB.dat", "1");
            finish();
            return;
        }
        // Made ahead of time; BrowserWebViewClient also creates one on demand when this field is
        // null.
        controlDialog = createTimeoutDialog();
        // Without the "url" extra, startUrl and downloads stay null and no page is loaded. A later
        // startDownload then creates an empty map but does not save it, since saving needs
        // startUrl.
        if ( getIntent().hasExtra("url") ) {
            Bundle bb = getIntent().getExtras();
            startUrl = bb.getString("url");
            String url = AttachmentDialogs.sanitizeFileName(startUrl);
            String downloadsStr = BaseApplication.fileStorage.readDownloadJson(url);
            downloads = JsonUtils.parseObject(downloadsStr);
        }
        webView = findViewById(R.id.WebViewBrowser);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Passing true also clears the cache's disk files, so each creation of the activity starts
        // with an empty WebView cache.
        webView.clearCache(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Sites receive a desktop browser user-agent string instead of the WebView default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/112.0.0.0 Safari/537.36");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.setDownloadListener(new DownloadListener()
        {
            @SuppressLint("SetTextI18n")
            public void onDownloadStart(String src, String str2, String str3, String type, long size)
            {
                ProgressDialogBuilder dialog = controlDialog;
                if (dialog != null && dialog.isAnyShowing()) {
                    controlDialog.dismissAll();
                }
                // While the shared Downloader.activeTask is set, any new download request is
                // refused with a toast.
                if ( Downloader.activeTask != null ) {
                    BaseApplication.toastRes(R.string.str_currently_downloading_try_later);
                    return;
                }
                String[] defaultNames = FormatUtils.defaultNames;
                String url = src;
                try {
                    // The decoded link serves both as the map key and as the source of the file
                    // name. If decoding throws, the raw link is kept.
                    url = URLDecoder.decode(src, "utf-8");
                }
                catch (Exception e) {}
                activeDownloadUrl = url;
                // File is used only to take the last path segment of the link. For example, a link
                // ending in /a/report%20v2.pdf decodes to a name of report v2.pdf.
                File file = new File(url);
                String filename = file.getName();
                String ext = FileStorage.getFileExtension(filename);
                if ( ext.length() == 0 ) {
                    type = FormatUtils.removeChars(type, " \\/");
                    if ( ! type.contains("/") ) {
				        BaseApplication.showToastMessage("Link is Corrupted !");
                        return;
                    }
                    ext = type.split("/")[1];
                    filename = AttachmentDialogs.sanitizeFileName(filename);
                    if ( filename.length() == 0 ) filename = "file" + FormatUtils.timestamp();
                    filename = AppUtils.concat3(filename,".",ext);
                }
                // The stored name is always "file", a timestamp, a dot and the extension,
                // independent of the display name. The display name goes only into the map and the
                // strip.
                String fname = "file" + FormatUtils.timestamp() + "." + ext;
                startDownload(url, filename, fname, type, size);
            }
        });
        webView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.requestFocus();
        webView.setVisibility(View.VISIBLE);
        initDownloadViews();
        if (startUrl != null) webView.loadUrl(startUrl);
    }

    /**
     * Shows the strip for a link, then either starts a new download or handles a recorded one. A
     * new link gets a 2% strip, a map entry with filename, filesave and filesize, a save of the
     * map and a Downloader call on the resolved path. A known link takes its stored fields and
     * either shows as complete or resumes.
     */
    @SuppressLint("SetTextI18n")
    public final void startDownload(String downloadLink, String filename, String saveName, String type, long size)
    {
        // The strip's tag is the link that DownloadItemClickListener reads when the strip is
        // tapped.
        downloadHolder.setTag(downloadLink);
        if (downloads == null)  downloads = new JSONObject();
        if (! downloads.has(downloadLink))
        {
            downloadProgress.setMax(100);
            downloadProgress.setProgress(2);
            percentView.setText("2%");
            loadingBar.setVisibility(View.VISIBLE);
            // Names of 20 characters or more are cut to their first 20 characters plus "...". For
            // example, a 26-character name shows 20 characters and the ellipsis.
            String shortName = filename.length() >= 20 ? filename.substring(0, 20) + "..." : filename;

            String sizeStr = FormatUtils.formatSize(size);
            fileNameView.setText(sizeStr + " | " + shortName);
            fileTypeIcon.setImageResource(MediaStorage.getIconResId(saveName,type));
            statusIcon.setImageResource(R.drawable.icon_media_pause);
            String realSaveName = BaseApplication.fileStorage.resolveFilePath(saveName, null);
            JSONObject download = JsonUtils.put( JsonUtils.put(JsonUtils.put(new JSONObject()
                    ,"filename",filename)
                    ,"filesave",saveName)
                    ,"filesize",size);
            // The link becomes the map key, so starting the same link again takes the known-link
            // branch instead of adding a duplicate.
            downloads = JsonUtils.put(downloads,downloadLink,download);
            // The entry is written to storage before Downloader.download, so it is on disk before the
            // transfer begins.
            if (startUrl != null) BaseApplication.fileStorage.saveDownloadJson(AttachmentDialogs.sanitizeFileName(startUrl),downloads.toString());
            Downloader.download(downloadLink, realSaveName,null,null);
            activeDownloadUrl = downloadLink;
        }
        else
        {
            JSONObject download = JsonUtils.getObject(downloadLink,downloads);
            // Stored values replace the arguments, so for a known link the caller's name, save
            // name and size are not used.
            filename = JsonUtils.getString("filename",download);
            saveName = JsonUtils.getString("filesave",download);
            size = JsonUtils.getLong("filesize",download);
            String realSaveName2 = BaseApplication.fileStorage.resolveFilePath(saveName,null);
            String filename2;
            if (filename.length() >= 20) filename2 = filename.substring(0, 20) + "...";
            else filename2 = filename;
            fileNameView.setText(FormatUtils.formatSize(size) + " | " + filename2);
            File file = new File(realSaveName2);
            // With a known recorded size, a file at least that long counts as complete; no transfer
            // starts and the strip shows 100%.
            if (size >= 0 && file.length() >= size) {
                loadingBar.setVisibility(View.INVISIBLE);
                statusIcon.setImageResource(MediaStorage.getIconResId(realSaveName2, null));
                downloadProgress.setProgress(100);
                percentView.setText("100%");
                activeDownloadUrl = null;
            }
            else {
                statusIcon.setImageResource(R.drawable.icon_media_pause);
                // The percentage comes from bytes on disk, computed in long arithmetic before the
                // cast. For example, 3145728 bytes of 12582912 gives 25. A negative recorded size
                // gives 0.
                downloadProgress.setProgress(size > 0 ? (int) (file.length() * 100 / size) : 0);
                percentView.setText(downloadProgress.getProgress() + "%");
                loadingBar.setVisibility(View.VISIBLE);
                Downloader.download(downloadLink, realSaveName2,null,null);
                activeDownloadUrl = downloadLink;
            }
        }
        downloadHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a dialog listing every recorded download, with names cut at 25 characters and icons
     * chosen from each name's MIME type. Tapping an item passes its stored entry to startDownload
     * and closes the dialog. When the key list is null or empty, the method only shows a toast.
     */
    public final void showDownloads()
    {
        String[] urls = JsonUtils.getKeys(downloads);
        if ( (urls == null) || (urls.length == 0) ) {
            BaseApplication.toastRes(R.string.str_no_downloads);
            return;
        }
        String[] files = new String[urls.length];
        int[] icons = new int[urls.length];
        JSONObject download = new JSONObject();
        for ( int n = 0; n <= urls.length - 1; n++ )
        {
            download = JsonUtils.getObject(urls[n],downloads);
            String filename = JsonUtils.getString("filename",download);
            String mime = FileStorage.getMimeType(filename);
            icons[n] = MediaStorage.getIconResId(filename,mime);
            files[n] = filename.length() >= 25 ? filename.substring(0,25) + "..." : filename;
        }
        int testInt = AttachmentDialogs.defaultValue;
        final AlertDialog dialogX = new AlertDialog.Builder(this).create();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.fallon_adaptor_pattern_item_two_img,R.id.TxtListViewItem, files);
        View viewX = getLayoutInflater().inflate(R.layout.fallon_dialog_subjects, null);
        ListView lv = viewX.findViewById(R.id.ListSubjects);
        lv.setAdapter(adapter);
        // Row decoration runs later from the list's message queue, not while the dialog is built.
        // DownloadListPopulator touches only rows that are children at that moment.
        lv.post(new DownloadListPopulator(this,lv,files,icons,dialogX));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int n, long j) {
                // Position n maps back to a link through the same key order used to build the
                // names for the adapter.
                String link = JsonUtils.getKeys(downloads)[n];
                if ( (downloads != null) && (downloads.has(link)) ) {
                    JSONObject download = JsonUtils.getObject(link,downloads);
                    String filename = JsonUtils.getString("filename",download);
                    String saveName = JsonUtils.getString("filesave",download);
                    long size = JsonUtils.getLong("filesize",download);
                    String mime = FileStorage.getMimeType(saveName);
                    startDownload(link,filename,saveName,mime,size);
                }
                else BaseApplication.showToastMessage("Download Error : Requested Link Does Not Exist");
                // The dialog closes whether or not the link was found.
                dialogX.dismiss();
            }
        });
        dialogX.setTitle(R.string.str_downloads);
        dialogX.setView(viewX);
        dialogX.show();
    }

    /**
     * Back first steps through WebView history. With no history left it finishes, unless the
     * shared task's result text matches activeDownloadUrl ignoring case. In that case it asks
     * whether to keep downloading or to cancel the task and exit.
     */
    @Override public final void onBackPressed()
    {
        if ( webView.canGoBack() ) {
            webView.goBack();
            return;
        }
        if ( activeDownloadUrl == null ) finish();
        else if ( (Downloader.activeTask != null) && (Downloader.activeTask.getResultText().equalsIgnoreCase(activeDownloadUrl)) ) {
            int testInt = AttachmentDialogs.defaultValue;
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(R.drawable.img_clipart_delete);
            dialog.setTitle(R.string.str_exit);
            dialog.setMessage(R.string.str_a_download_is_in_progress);
            dialog.setPositiveButton(R.string.str_resume_download, new ResumeDismissListener());
            dialog.setNegativeButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Downloader.activeTask.cancel(true);
                    finish();
                }
            });
            dialog.create().show();
        }
        else finish();
    }

    @Override public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.fallon_ac_browser_main_menu, menu);
        return true;
    }

    /**
     * Binds the strip's child views and the close, title and options views. It must run after
     * setContentView and before any startDownload or progress broadcast, since those write to
     * these fields.
     */
    public void initDownloadViews()
    {
        downloadHolder = findViewById(R.id.LinDownloadHolder);
        statusIcon = downloadHolder.findViewById(R.id.ImgFileStat);
        loadingBar = downloadHolder.findViewById(R.id.ProgFileLoader);
        fileTypeIcon = downloadHolder.findViewById(R.id.ImgFileType);
        downloadProgress = downloadHolder.findViewById(R.id.PrgDownloadProgress);
        percentView = downloadHolder.findViewById(R.id.Txt_DownloadProgress);
        fileNameView = downloadHolder.findViewById(R.id.Txt_DownloadFileName);
        downloadProgress.setMax(100);
        downloadProgress.setProgress(0);
        downloadHolder.setOnClickListener(new DownloadItemClickListener(WebBrowser.this));
        closeButton = findViewById(R.id.ImgBrowserClose);
        titleView = findViewById(R.id.TxtBrowserTitle);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title opens the same options list as the options icon.
                showOptionsMenu();
            }
        });

        ImageView optionsBtn = findViewById(R.id.ImgBrowserOptions);
        optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsMenu();
            }
        });
    }

    /**
     * The item order sets which: 0 reloads currentUrl, 1 opens the downloads dialog, 2 copies
     * currentUrl, and 3 opens it outside. These match the four ids handled in onMenuItemSelected.
     */
    public final void showOptionsMenu()
    {
        String[] items = {BaseApplication.getResourceString(R.string.str_refresh),BaseApplication.getResourceString(R.string.str_downloads),BaseApplication.getResourceString(R.string.str_copy_address),BaseApplication.getResourceString(R.string.str_open_in_browser)};
        AlertDialog.Builder builder = AttachmentDialogs.createListDialog(this,items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ( which == 0 ) webView.loadUrl(currentUrl);
                        else if ( which == 1 ) showDownloads();
                        else if ( which == 2 ) {
                            SystemUtils.copyToClipboard("Browser Link",currentUrl);
                            BaseApplication.toastRes(R.string.str_link_address_copyed);
                        }
                        else if ( which == 3 ) {
                            FormatUtils.openUrl(WebBrowser.this,currentUrl);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override public final boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        if ( item.getItemId() == R.id.action_menu_refresh ) webView.loadUrl(currentUrl);
        else if ( item.getItemId() == R.id.action_menu_downloads ) showDownloads();
        else if ( item.getItemId() == R.id.action_menu_copy ) {
            SystemUtils.copyToClipboard("Browser Link",currentUrl);
            BaseApplication.toastRes(R.string.str_link_address_copyed);
        }
        else if ( item.getItemId() == R.id.action_menu_open ) FormatUtils.openUrl(WebBrowser.this,currentUrl);
        else return super.onMenuItemSelected(featureId, item);
        return true;
    }

    /**
     * Layout hook that subclasses can override. The layout must provide every id looked up in
     * onCreate and initDownloadViews.
     */
    public int getLayoutId() {
        return R.layout.fallon_activity_webbrowser;
    }

    /**
     * Handles Downloader progress broadcasts while the activity is resumed. A finish or abort
     * extra, a progress of 100, or a progress of -1 or below ends the strip: abort only restores
     * the download icon, while finish shows 100%, hides the spinner and clears activeDownloadUrl.
     * Other values update the strip only from 5 upward while a download is active; for example, 3
     * is ignored and 40 shows 40%.
     */
    public final BroadcastReceiver progressReceiver = new BroadcastReceiver()
    {
        @SuppressLint("SetTextI18n")
        @Override
        public final void onReceive(Context ctx, final Intent intent)
        {
            int p = 0;
            boolean isFinish = false;
            boolean isAbort = false;
            // An ordered broadcast is consumed here, so receivers after this one do not get it.
            if ( isOrderedBroadcast() ) abortBroadcast();
            String myLink = intent.getExtras().getString("link");
            // Broadcasts without a "link" extra change nothing.
            if ( myLink != null )
            {
                // Finish is checked before abort, so an intent carrying both kinds of extra counts
                // as finished.
                if ( intent.hasExtra("download_finish") || intent.hasExtra("progress_finish") ) isFinish = true;
                else if ( intent.hasExtra("download_abort") || intent.hasExtra("progress_abort") ) isAbort = true;
                if ( intent.hasExtra("progress_update") ) {
                    String progress = intent.getExtras().getString("progress_update");
                    // A missing progress value becomes 0, which matches neither end state nor the
                    // 5% floor.
                    if ( progress == null ) progress = "0";
                    p = FormatUtils.parseInt(progress);
                }
                isFinish = isFinish || (p == 100);
                isAbort = isAbort || (p <= -1);
                if ( (isFinish) || (isAbort) ) {
                    if ( isAbort ) statusIcon.setImageResource(R.drawable.icon_download);
                    else {
                        // The finished icon is chosen from the broadcast link with no MIME type.
                        int fn = MediaStorage.getIconResId(myLink,null);
                        statusIcon.setImageResource(fn);
                        downloadProgress.setProgress(100);
                        percentView.setText("100%");
                        loadingBar.setVisibility(View.INVISIBLE);
                        activeDownloadUrl = null;
                    }
                }
                else if ( (p >= 5) && (activeDownloadUrl != null) && (activeDownloadUrl.length() != 0) ) {
                    percentView.setText(p + "%");
                    downloadProgress.setProgress(p);
                }
            }
        }
    };

    @Override public final void onPause()
    {
        // Unregisters the receiver added in onResume, keeping registration paired with each
        // resume. Progress sent while paused is not received, so the strip keeps its last value
        // until the next broadcast.
        unregisterReceiver(progressReceiver);
        super.onPause();
    }

    @Override public final void onResume()
    {
        super.onResume();
        String progressAction = Downloader.ACTION_DOWNLOAD_PROGRESS;
        IntentFilter filter = new IntentFilter(Downloader.ACTION_DOWNLOAD_PROGRESS);
        // Registered as not exported, so only broadcasts from within this app reach the receiver.
        ContextCompat.registerReceiver(this, progressReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
