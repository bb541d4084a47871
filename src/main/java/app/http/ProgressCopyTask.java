/*
 * Copies an input stream to an output stream through buffered wrappers in 4 KB chunks, reporting
 * the running byte count to an optional progress dialog, and records the result in
 * FileStorage.copySucceeded. FileStorage.copyStreamWithProgress runs it on the calling thread and
 * reads that flag straight afterwards. On failure it closes both streams and dismisses the dialog
 * before setting the flag to false.
 */
package app.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProgressCopyTask implements Runnable {
    public final ProgressDialogBuilder dialog;
    public final InputStream input;
    public final OutputStream output;
    public final Runnable onDone;
    public ProgressCopyTask(ProgressDialogBuilder dialog, FileInputStream input, OutputStream output) {
        this.dialog = dialog;
        this.input = input;
        this.output = output;
        this.onDone = null;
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
                // Progress is cumulative: after two full 4096-byte reads the dialog receives 8192.
                if (dialog != null) dialog.setProgressValue((int) copied);
                out.write(data, 0, count);
            }
            in.close();
            // Closing the buffered output flushes its remaining bytes before closing the
            // underlying stream.
            out.close();
            if (dialog != null) dialog.dismissAll();
            if (onDone != null) {
                onDone.run();
            }
            FileStorage.copySucceeded = true;
            return;
        } catch (java.lang.Exception ignored) {
            // The raw streams are closed directly, since the failure may have come before or
            // during the buffered writes.
            try { input.close(); } catch (java.lang.Exception e) { }
            try { output.close(); } catch (java.lang.Exception e) { }
            if (dialog != null) dialog.dismissAll();
        }
        FileStorage.copySucceeded = false;
    }
}
