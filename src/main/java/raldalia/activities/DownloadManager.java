/*
 * Activity that keeps a list of downloads as one JSON object, keyed by link and saved as a
 * preference string, and shows one row per entry, tagged with its link. onCreate loads the stored
 * JSON and builds a reusable add dialog, and refreshList rebuilds the rows. Tapping a row calls
 * startDownload, which binds progressBar, statusIcon and progressText to that row and hands the
 * link to Downloader. progressReceiver takes progress broadcasts only between onResume and
 * onPause, throttles them through a one-second delay on the main handler, draws on the bound row
 * and writes the values back into the stored JSON.
 */
package raldalia.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.attach.MediaStorage;

import app.core.BaseActivity;

import app.core.Downloader;

import app.ui.handlers.DownloadMenuListener;

import ir.apgol.teachmebank.R;

import java.io.File;

import org.json.JSONObject;

import app.core2.BaseApplication;

import app.core2.SystemUtils;

import app.http.DocumentLoader;

import app.json.JsonUtils;

public class DownloadManager extends BaseActivity {

  public AlertDialog newDownloadDialog;

  public AlertDialog.Builder dialogBuilder;

  public LinearLayout downloadsList;

  /**
   * Maps each link to an object with link, name, path, progress and, once complete, finished;
   * every change is followed by saving its whole text under downloadsListKey.
   */
  public JSONObject downloadsJson;

  /**
   * Preference key under which downloadsJson is stored as text.
   */
  public final String downloadsListKey = "downloader_downloads_list";

  /**
   * Set by startDownload from the chosen entry; currentProgress is clamped to at least 1 there.
   */
  public String currentPath = "";

  public int currentProgress = 0;

  public DocumentLoader appRef;

  public File currentFile;

  /**
   * Widgets of the row whose download is running; a null progressBar means no row is bound, and
   * the receiver then looks the row up again by link. refreshList and any final state both reset
   * it.
   */
  public ProgressBar progressBar;

  public ImageView statusIcon;

  public TextView progressText;

  /**
   * Counts broadcasts since the last finished or aborted state; each posted update compares it
   * with its own snapshot to drop stale updates.
   */
  public int receivedCount = 0;

  /**
   * Toggles a download for a link that is already in downloadsJson. A running download of the same
   * link is cancelled, any other running download blocks the start, and an entry marked finished
   * is refused. Precondition: refreshList must already have built the row tagged with this link,
   * because the widgets are taken from it.
   */
  public void startDownload(final String link) {
    if (!downloadsJson.has(link)) {
      BaseApplication.showToastMessage("No Such File Founded");
      return;
    }
    final Context appRef = BaseApplication.appContext;
    if (!SystemUtils.isNetworkConnected()) {
      BaseApplication.toastRes(R.string.str_please_turn_on_internet);
      return;
    }
    // This is checked before the general busy test, so a second tap on the active row acts as
    // cancel.
    if (Downloader.isDownloading() && Downloader.activeTask.equals(link)) {
      Downloader.cancelDownload(link);
      return;
    }
    if (Downloader.isDownloading()) {
      BaseApplication.toastRes(R.string.str_currently_downloading_try_later);
      return;
    }
    final JSONObject obj = JsonUtils.getObject(link, downloadsJson);
    if (obj.has("finished")) {
      BaseApplication.showToastMessage("File Already Downloaded");
      return;
    }
    final String name = JsonUtils.getString("name", obj);
    currentPath = JsonUtils.getString("path", obj);
    currentProgress = JsonUtils.getInt("progress", obj);
    // Example: a fresh entry stored with 0 starts the bar at 1; values above 1 pass through
    // unchanged.
    currentProgress = currentProgress < 1 ? 1 : currentProgress;
    currentFile = new File(currentPath);
    // The target file is created empty before the download begins; any exception from creating it
    // is swallowed, and the download still starts.
    if (!currentFile.exists()) {
      try {
        currentFile.createNewFile();
      } catch (final Exception io) {
      }
    }
    // Each row carries its link as its tag (set in refreshList), which is how the active row is
    // found.
    final View fileView = downloadsList.findViewWithTag(link);
    progressBar = (ProgressBar) fileView.findViewById(R.id.ProgFileLoader);
    final Animation an = AnimationUtils.loadAnimation(this, R.anim.rotation);
    an.setFillAfter(true);
    progressBar.startAnimation(an);
    progressBar.setProgress(currentProgress);
    statusIcon = (ImageView) fileView.findViewById(R.id.ImgFileStat);
    progressText = (TextView) fileView.findViewById(R.id.Txt_DownloadProgress);
    // The pause icon marks the row as running until a final broadcast swaps it.
    statusIcon.setImageResource(R.drawable.icon_media_pause);
    Downloader.download(link, currentPath, null, null);
  }

  /**
   * Handles broadcasts that carry a link extra plus one of download_finish, download_abort,
   * progress_abort or progress_update (a numeric string). abortBroadcast stops an ordered
   * broadcast from reaching later receivers.
   */
  public final BroadcastReceiver progressReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(final Context context, final Intent intent) {
      abortBroadcast();
      // The count is taken before the link check, so broadcasts without a link still count toward
      // throttling.
      receivedCount++;
      final String link = intent.getExtras().getString("link");
      if (link == null) {
        return;
      }
      // Snapshot of this broadcast's position, compared a second later with the live count.
      final int callCount = receivedCount;
      final boolean finishedFlag = intent.hasExtra("download_finish");
      // Finish wins over abort when both extras are present.
      final boolean abortedFlag = !finishedFlag && (intent.hasExtra("download_abort") || intent.hasExtra("progress_abort"));
      final String progressExtra = intent.hasExtra("progress_update")
          ? intent.getExtras().getString("progress_update")
          : null;
      // A missing progress_update yields 0, which the posted runnable treats as nothing to draw.
      final int progress = progressExtra != null ? Integer.valueOf(progressExtra) : 0;

      // Each broadcast posts its own runnable one second later on the main thread, where all
      // widget work happens.
      SystemUtils.mainHandler.postDelayed(new Runnable() {

        @Override
        public void run() {
          // only the latest update, every tenth one or a final state is shown
          if (callCount != receivedCount && receivedCount % 10 != 0 && !finishedFlag
              && !abortedFlag && progress != 100) {
            // Example: broadcasts 1, 2 and 3 within a second leave receivedCount at 3, so
            // runnables 1 and 2 stop here and only 3 draws. Once the live count reaches 10, every
            // pending runnable passes, because the test uses the live count.
            return;
          }
          // A null bar means refreshList or a final state cleared the binding, so the row is found
          // again by its link tag and set up the same way startDownload does it.
          if (progressBar == null) {
            final View fileView = downloadsList.findViewWithTag(link);
            // The row was deleted while its download ran.
            if (fileView == null) {
              return;
            }
            progressBar = (ProgressBar) fileView.findViewById(R.id.ProgFileLoader);
            final Animation an = AnimationUtils.loadAnimation(DownloadManager.this,
                R.anim.rotation);
            an.setFillAfter(true);
            progressBar.startAnimation(an);
            statusIcon = (ImageView) fileView.findViewById(R.id.ImgFileStat);
            progressText = (TextView) fileView.findViewById(R.id.Txt_DownloadProgress);
            statusIcon.setImageResource(R.drawable.icon_media_pause);
          }

          // Final state: the row is reset and hidden, and the icon shows download after an abort
          // and play after a finish. The binding and receivedCount are cleared for the next
          // download.
          if (finishedFlag || abortedFlag) {
            if (progressBar != null) {
              progressBar.setProgress(0);
              progressBar.clearAnimation();
              progressBar.setVisibility(View.INVISIBLE);
              statusIcon
                  .setImageResource(abortedFlag ? R.drawable.icon_download : R.drawable.icon_media_play);
              statusIcon = null;
              progressBar = null;
              receivedCount = 0;
              return;
            }
          } else if (progress > 0) {
            // At 100 only the finished mark is stored; the row's widgets are left for the finish
            // broadcast to reset, and refreshList will then show 100%.
            if (progress == 100) {
              final JSONObject obj = JsonUtils
                  .put(JsonUtils.getObject(link, downloadsJson), "finished", 1);
              downloadsJson = JsonUtils.put(downloadsJson, link, obj);
              BaseApplication.savePrefString(downloadsListKey, downloadsJson.toString());
            } else {

              try {
                // Values from 1 to 99 make the bar visible again and show text such as 42%. The
                // value is also persisted, so the row shows it after a rebuild.
                if (progressBar.getVisibility() != View.VISIBLE) {
                  progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");

                final JSONObject obj = JsonUtils
                    .put(JsonUtils.getObject(link, downloadsJson), "progress", progress);
                downloadsJson = JsonUtils.put(downloadsJson, link, obj);
                BaseApplication.savePrefString(downloadsListKey, downloadsJson.toString());
              } catch (final Exception io) {
                BaseApplication.showToastMessage("Download Error : " + io.getMessage());
              }
            }
          }
        }
      }, 1000);
    }
  };

  /**
   * Adds a new download entry to the stored list and refreshes the view.
   */
  public void addDownload(final String link, String name) {
    // The entry gets the link, the name, a path that MediaStorage resolves from the name, and
    // progress 0. It is stored under the link as key, the whole JSON is saved, and the rows are
    // rebuilt, so the new row exists before any startDownload.
    JSONObject downloaderObj = new JSONObject();

    downloaderObj = JsonUtils.put(downloaderObj, "link", link);

    downloaderObj = JsonUtils.put(downloaderObj, "name", name);

    final String filePath = MediaStorage.resolveExistingPath(name);
    downloaderObj = JsonUtils.put(downloaderObj, "path", filePath);

    downloaderObj = JsonUtils.put(downloaderObj, "progress", 0);

    downloadsJson = JsonUtils.put(downloadsJson, link, downloaderObj);

    BaseApplication.savePrefString(downloadsListKey, downloadsJson.toString());

    refreshList();
  }

  @Override
  public void onCreate(final Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.fallon_activity_downloads);
    getActionBar().setDisplayHomeAsUpEnabled(true);
    getActionBar().setIcon(R.drawable.icon_download);

    // ** read stored downloads
    downloadsList = (LinearLayout) findViewById(R.id.LinDownloadsHolder);
    // Parses the saved text and falls back to an empty object when parsing yields null, so
    // downloadsJson is non-null for the rest of the activity.
    downloadsJson = JsonUtils.parseObject(BaseApplication.prefs.getString(downloadsListKey, ""));
    if (downloadsJson == null) {
      downloadsJson = new JSONObject();
    }

    // The dialog is built once here and reshown from the menu, so its two EditTexts keep their
    // text between openings unless a listener clears them.
    dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setCancelable(true);
    final View dview = getLayoutInflater().inflate(R.layout.fallon_dialog_new_download, null);
    final EditText links = (EditText) dview.findViewById(R.id.download_link);
    final EditText name = (EditText) dview.findViewById(R.id.save_name);
    final ImageButton delete = (ImageButton) dview.findViewById(R.id.btn_delete);
    delete.setOnClickListener(new ClearFieldsListener(links, name));

    final ImageButton add = (ImageButton) dview.findViewById(R.id.btn_add);
    // Add only stores the entry; the start button also begins the download a second later through
    // StartDownloadListener.
    add.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View v) {
        final String linkText = links.getText().toString();
        final String nameText = name.getText().toString();
        addDownload(linkText, nameText);
        links.setText("");
        name.setText("");

        // dismiss, unlike cancel, does not trigger CancelListener, so the fields are cleared by
        // hand just above.
        newDownloadDialog.dismiss();
      }
    });

    final ImageButton start = (ImageButton) dview.findViewById(R.id.btn_start);
    start.setOnClickListener(new StartDownloadListener(this, links, name));

    final ImageButton paste = (ImageButton) dview.findViewById(R.id.btn_paste_link);
    paste.setOnClickListener(new PasteLinkListener(links, name));

    dialogBuilder.setView(dview);
    dialogBuilder.setOnCancelListener(new CancelListener(links, name));
    newDownloadDialog = dialogBuilder.create();

    refreshList();
  }

  /**
   * Inflates list items for the stored downloads.
   */
  @SuppressLint("InflateParams")
  public void refreshList() {
    // progressBar is reset because the old row views are discarded; the receiver binds the new row
    // by tag on its next update.
    downloadsList.removeAllViews();
    progressBar = null;
    final String keys[] = JsonUtils.getKeys(downloadsJson);
    if (keys != null) {
      for (final String link : keys) {
        final JSONObject obj = JsonUtils.getObject(link, downloadsJson);
        final String name = JsonUtils.getString("name", obj);

        // Entries missing a path or a name stay in the JSON but get no row.
        if (JsonUtils.getString("path", obj) == null ||
            name == null || link == null) {
          continue;
        }
        final View downloaderList = getLayoutInflater()
            .inflate(R.layout.fallon_messenger_view_download_v2, null);
        // The tag is the link key that both click handlers, startDownload and progressReceiver use
        // to find this row.
        downloaderList.setTag(link);
        ((TextView) downloaderList.findViewById(R.id.Txt_DownloadFileName)).setText(name);

        downloaderList.setOnLongClickListener(new View.OnLongClickListener() {

          @Override
          public boolean onLongClick(final View v) {
            final Object tag = v.getTag();
            if (tag == null) {
              BaseApplication.showToastMessage("Problem Getting Link !");
              return false;
            } else {
              final String tagLink = tag.toString();
              final PopupMenu popup = new PopupMenu(v.getContext(), v);
              // DownloadMenuListener receives this activity and the row's link for the popup's
              // actions.
              popup.setOnMenuItemClickListener(new DownloadMenuListener(DownloadManager.this, tagLink));
              popup.getMenuInflater()
                  .inflate(R.menu.fallon_ac_downloads_popup_menu, popup.getMenu());
              popup.show();
            }
            return true;
          }
        });

        downloaderList.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(final View v) {
            final Object tag = v.getTag();
            if (tag == null) {
              BaseApplication.showToastMessage("Problem Getting Link !");
            } else {
              final String tagLink = tag.toString();
              // A tap starts this row's download, or cancels it if it is the running one.
              startDownload(tagLink);
            }
          }
        });

        if (obj.has("finished")) {
          ((TextView) downloaderList.findViewById(R.id.Txt_DownloadProgress)).setText("100");
        }

        // A finished entry shows 100%; otherwise the stored progress is shown, or 0% when none is
        // stored.
        final String progress = obj.has("finished") ? "100" : JsonUtils.getString("progress", obj);
        ((TextView) downloaderList.findViewById(R.id.Txt_DownloadProgress))
            .setText((progress != null ? progress : "0") + "%");
        downloadsList.addView(downloaderList);
      }

    }

    // When no rows were built, including when every entry was skipped, a placeholder view is shown
    // instead.
    if (downloadsList.getChildCount() == 0) {
      final View noPost = getLayoutInflater()
          .inflate(R.layout.fallon_messenger_dialog_no_post_error, null);
      ((TextView) noPost.findViewById(R.id.TxtProblemTitle)).setText("دانلود (0)");
      ((TextView) noPost.findViewById(R.id.TxtProblemReason)).setText("لیست دانلود خالی است");
      downloadsList.addView(noPost);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.fallon_ac_downloads_main_menu, menu);
    return true;
  }

  @Override
  public boolean onMenuItemSelected(final int p_featureId, final MenuItem p_item) {
    if (p_item.getItemId() == R.id.action_add_new_download) {
      // Opens the dialog built in onCreate.
      newDownloadDialog.show();
    } else if (p_item.getItemId() == android.R.id.home) {
      finish();
    } else {
      return super.onMenuItemSelected(p_featureId, p_item);
    }
    return true;
  }

  @Override
  public void onPause() {
    try {
      // Paired with the register in onResume; unregistering a receiver that is not registered
      // throws, and the catch absorbs that.
      unregisterReceiver(progressReceiver);
    } catch (final Exception io) {
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    final String downloadJob = Downloader.currentJob;

    final IntentFilter intentFilter = new IntentFilter(Downloader.ACTION_DOWNLOAD_PROGRESS);
    // Broadcasts reach the activity only while it is resumed, so updates sent while it is paused
    // are neither drawn nor saved by it.
    registerReceiver(progressReceiver, intentFilter);
    super.onResume();
  }

}
