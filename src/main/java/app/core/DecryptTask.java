package app.core;

import android.app.AlertDialog;
import android.view.View;

import java.io.File;

import app.attach.MediaStorage;

/**
 * Opens a secure (encrypted) attachment: decrypts it to ePath, the temporary path for its type,
 * and opens that copy; when decryption fails it shows the prepared "delete the file?" dialog.
 * ComponentViewer.decrypting is set while it runs.
 */
public final class DecryptTask implements Runnable {
    public final ComponentViewer viewer;
    public final File file;
    public final String ePath;
    public final String mimeType;
    public final String path;
    public final View view;
    public final AlertDialog.Builder failureDialog;

    public DecryptTask(ComponentViewer viewer, File file, String ePath, String mimeType, String path, View view,
                       AlertDialog.Builder failureDialog) {
        this.viewer = viewer;
        this.file = file;
        this.ePath = ePath;
        this.mimeType = mimeType;
        this.path = path;
        this.view = view;
        this.failureDialog = failureDialog;
    }

    @Override
    public void run() {
        ComponentViewer.decrypting = true;
        try {
            if (MediaStorage.decryptFile(file, ePath)) {
                viewer.openFile(mimeType, path, ePath, view, true);
            } else {
                failureDialog.create().show();
            }
        } finally {
            ComponentViewer.decrypting = false;
        }
    }
}
