/*
 * Polls the progress dialog once per second: while it shows, elapsedSeconds counts up, and when
 * the count reaches autoDismissAt the dialog is swapped for doneDialog.
 */
package app.http;

import android.os.Handler;

public final class CountdownTask implements Runnable {
    public final ProgressDialogBuilder dialog;
    public final Handler handler;

    public CountdownTask(ProgressDialogBuilder builder, Handler handler) {
        this.dialog = builder;
        this.handler = handler;
    }

    @Override
    public final void run() {
        ProgressDialogBuilder builder = this.dialog;

        if (!builder.dialog.isShowing()) {
            // When the dialog is hidden, the counter resets and the task is not reposted, so the
            // polling loop ends.
            builder.elapsedSeconds = 0;
        } else {
            // The count starts at 1, so autoDismissAt left at 0 is not matched until the int
            // wraps; without a doneDialog the count passes the threshold and polling continues.
            if (++builder.elapsedSeconds == builder.autoDismissAt && this.dialog.doneDialog != null) {
                this.dialog.dialog.dismiss();
                this.dialog.doneDialog.show();

                this.dialog.elapsedSeconds = 0;
            } else
                this.handler.postDelayed(this, 1000);
        }
    }
}
