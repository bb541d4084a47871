/*
 * Starts the download for whatever link the shared field holds when this runs, then empties both
 * dialog fields.
 */
package raldalia.activities;

public final class DelayedStartRunnable implements Runnable {

  public final StartDownloadListener listener;

  public DelayedStartRunnable(final StartDownloadListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    listener.owner.startDownload(listener.linkField.getText().toString());
    // Clearing happens only after startDownload has read the link.
    listener.linkField.setText("");
    listener.nameField.setText("");
  }
}
