/*
 * Opens an ACTION_PICK chooser for images under the given URI, with the given chooser title, and
 * delivers the result to the activity's onActivityResult with requestCode.
 */
package app.core2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PickImageTask implements Runnable {
    public final Activity activity;
    public final String mimeType;
    public final int requestCode;
    public final String title;
    public final Uri uri;

    public PickImageTask(int requestCode2, Activity activity2, Uri uri2, String title2) {
        this.uri = uri2;
        this.mimeType = "image/*";
        this.activity = activity2;
        this.title = title2;
        this.requestCode = requestCode2;
    }

    @Override
    public final void run() {
        Intent intent = new Intent("android.intent.action.PICK", this.uri);
        intent.setDataAndType(this.uri, this.mimeType);
        this.activity.startActivityForResult(Intent.createChooser(intent, this.title), this.requestCode);
    }
}
