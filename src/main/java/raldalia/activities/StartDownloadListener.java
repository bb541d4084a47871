/*
 * Start button handler: stores the typed entry, dismisses the dialog and starts the download a
 * second later.
 */
package raldalia.activities;

import android.view.View;
import android.widget.EditText;

import app.core2.SystemUtils;

public final class StartDownloadListener implements View.OnClickListener {

  public final DownloadManager owner;

  public final EditText linkField;

  public final EditText nameField;

  public StartDownloadListener(final DownloadManager owner, final EditText linkField,
      final EditText nameField) {
    this.owner = owner;
    this.linkField = linkField;
    this.nameField = nameField;
  }

  @Override
  public void onClick(final View v) {
    final String linkText = linkField.getText().toString();
    final String nameText = nameField.getText().toString();
    owner.addDownload(linkText, nameText);
    // addDownload has already rebuilt the rows when this runs. The fields are left filled because
    // DelayedStartRunnable reads the link from them when it runs.
    SystemUtils.mainHandler.postDelayed(new DelayedStartRunnable(this), 1000);
    owner.newDownloadDialog.dismiss();
  }
}
