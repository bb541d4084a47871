/*
 * Launches an ACTION_PICK for images under the given URI through an ActivityResultLauncher instead
 * of startActivityForResult. The result therefore reaches the launcher's callback, such as the one
 * LegacyPickActivity registers, not onActivityResult.
 */
package app.core2;

import android.content.Intent;
import android.net.Uri;

public final class PickPictureTask implements Runnable {
    public final androidx.activity.result.ActivityResultLauncher<Intent> launcher;
    public final String mimeType;
    public final String title;
    public final Uri uri;

    public PickPictureTask(Uri uri2, androidx.activity.result.ActivityResultLauncher<Intent> launcher2) {
        this.uri = uri2;
        this.mimeType = "image/*";
        this.title = "Select A Picture";
        this.launcher = launcher2;
    }

    @Override
    public final void run() {
        Intent intent = new Intent("android.intent.action.PICK", this.uri);
        intent.setDataAndType(this.uri, this.mimeType);
        // Passes the fixed title as an extra on the pick intent, since no chooser wraps it.
        intent.putExtra("android.intent.extra.TITLE", this.title);
        this.launcher.launch(intent);
    }
}
