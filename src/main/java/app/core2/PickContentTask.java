/*
 * Opens a chooser for ACTION_GET_CONTENT of any MIME type with multiple selection allowed, started
 * for a result on the given activity. The picks arrive in that activity's onActivityResult with
 * requestCode, where getResultData reads several items from ClipData or one from the data URI.
 */
package app.core2;

import android.app.Activity;
import android.content.Intent;

public final class PickContentTask implements Runnable {
    public final Activity activity;
    public final String mimeType;
    public final int requestCode;
    public final String title;

    public PickContentTask(Activity activity2, int requestCode2, String title2) {
        this.activity = activity2;
        this.requestCode = requestCode2;
        this.mimeType = "*/*";
        this.title = title2;
    }

    @Override
    public final void run() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType(this.mimeType);
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        this.activity.startActivityForResult(Intent.createChooser(intent, this.title), this.requestCode);
    }
}
