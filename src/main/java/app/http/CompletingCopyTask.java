/*
 * Copies every byte from a file input stream to a file output stream through buffered wrappers in
 * 4 KB chunks. It then runs an optional completion callback and records the outcome in
 * FileStorage.copySucceeded. FileStorage.copyFileAsync posts it to a Handler, so the work runs
 * later on that handler's thread rather than inside the caller.
 */
package app.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class CompletingCopyTask implements Runnable {
    public final FileInputStream input;
    public final FileOutputStream output;
    public final Runnable onDone;
    public final ProgressDialogBuilder dialog = null;

    public CompletingCopyTask(FileInputStream input, FileOutputStream output, Runnable onDone) {
        this.input = input;
        this.output = output;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        ProgressDialogBuilder dialog = this.dialog;
        try {
            if (dialog != null) dialog.show();
            InputStream in = new BufferedInputStream(input);
            OutputStream out = new BufferedOutputStream(output);
            byte[] data = new byte[1024 * 4];
            long copied = 0;
            int count;
            while ((count = in.read(data)) != -1) {
                copied += count;
                if (dialog != null) dialog.setProgressValue((int) copied);
                out.write(data, 0, count);
            }
            // Closing the buffered output flushes its unwritten tail into the file stream before
            // closing it; without the close, the last buffered bytes would never reach the file.
            in.close();
            out.close();
            if (dialog != null) dialog.dismissAll();
            // The callback runs before the flag is set, so an exception thrown from it lands in
            // the catch and the flag ends up false.
            if (onDone != null) {
                onDone.run();
            }
            FileStorage.copySucceeded = true;
            return;
        } catch (java.lang.Exception ignored) {
        }
        FileStorage.copySucceeded = false;
    }
}
