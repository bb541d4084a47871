/*
 * Shrinks the image at the default media path to at most maxSizeKb kilobytes by re-encoding it as
 * JPEG at falling quality. It runs preRun on the UI thread first, then takes one of four outcomes:
 * limit too small, file already small enough, whole-kilobyte size within the limit, or real
 * compression. Each outcome ends on the UI thread by running onDone; only the compression outcome
 * also calls the host's onCompressionDone with the image path. run does file work, decoding and a
 * 1.5 s sleep on the calling thread and posts all UI work through runOnUiThread.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import app.attach.CompatUtils;
import app.attach.MediaStorage;
import app.core.BaseApplication;
import app.http.FormatUtils;

import ir.apgol.teachmebank.R;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageCompressTask implements Runnable
{
    // Fields
    public final CompressionHost activity;
    /**
     * Optional; null skips it.
     */
    public final Runnable preRun;
    /**
     * Size limit in kilobytes of 1024 bytes; 4 or less is refused.
     */
    public final long maxSizeKb;
    /**
     * Optional callback run on the UI thread at the end of every outcome.
     */
    public final Runnable onDone;
    /**
     * Set to true by the only constructor, so the finished toast depends only on whether
     * compression succeeded.
     */
    public final boolean showToast;

    public ImageCompressTask(CompressionHost activity, Runnable preRun, long maxSizeKb, Runnable onDone)
    {
        this.activity = activity;
        this.preRun = preRun;
        this.maxSizeKb = maxSizeKb;
        this.onDone = onDone;
        this.showToast = true;
    }

    @Override
    public void run()
    {
        // preRun is wrapped so that a null preRun is skipped on the UI thread instead of being
        // posted.
        final Runnable preRun2 = new Runnable() {
            @Override
            public void run() {
                Runnable run = preRun;
                if(run != null)
                    run.run();
            }
        };
        final CompressionHost animator = activity;
        animator.runOnUiThread(preRun2);
        // A limit of 4 KB or less is refused with a message, and no file is touched.
        if (maxSizeKb <= 4) {
            animator.runOnUiThread(new Runnable() {
                public final void run() {
                    BaseApplication.toastRes(R.string.str_no_compression_for_under_5kb);
                    Runnable run = onDone;
                    if(run != null)
                        run.run();
                }
            });
            return;
        } else {
            BaseApplication.fileStorage.getClass();
            final String imgPath = MediaStorage.defaultImagePath();
            File mFile = new File(imgPath);
            // Compared in bytes: with maxSizeKb 200, any file up to 204800 bytes counts as already
            // done.
            if (mFile.length() <= maxSizeKb * 1024) {
                animator.runOnUiThread(new Runnable() {
                    public final void run() {
                        BaseApplication.toastRes(R.string.str_compression_finished);
                        Runnable run = onDone;
                        if(run != null)
                            run.run();
                    }
                });
            } else {
                final long mInitialSizeKb = (long) CompressionHost.toKilobytes(mFile.length());
                // When the size in whole kilobytes is still within the limit, only that size is
                // shown and the file is left unchanged.
                if (mInitialSizeKb <= maxSizeKb) {
                    animator.runOnUiThread(new Runnable() {
                        public final void run() {
                            BaseApplication.showToastMessage(CompatUtils.newStringBuilderWith(BaseApplication.getResourceString(R.string.str_minimum_size_for_this_file), " ").append(mInitialSizeKb).append(" ").append(BaseApplication.getResourceString(R.string.str_kb)).toString());
                            Runnable run = onDone;
                            if(run != null)
                                run.run();
                        }
                    });
                } else {
                    final String outPath = CompatUtils.concat(imgPath, ".jpg");
                    File mOutFile = new File(imgPath);
                    final long outSizeKb = (long) CompressionHost.toKilobytes(mOutFile.length());
                    // Target is in bytes: the limit, or the current size + 1 KB when the limit is
                    // not below it. For example, maxSizeKb 200 with outSizeKb 250 gives 204800.
                    final long targetSize = (maxSizeKb < outSizeKb ? maxSizeKb : outSizeKb + 1) * 1024/* 1024 = 1kB*/;
                    int qFactor = 100;
                    Bitmap bitmap;
                    // The first pass always runs; further passes lower the quality while the output is still too large
                    for (long outSize = targetSize + 100; outSize > targetSize; outSize = mOutFile.length()) {
                        // Quality falls by 5 before each encode, so probes use 95, 90, 85 and so
                        // on, and each one re-encodes the untouched original rather than the
                        // previous probe.
                        qFactor -= 5;
                        bitmap = BitmapFactory.decodeFile(imgPath);
                        FileOutputStream out2;
                        try {
                            out2 = new FileOutputStream(outPath);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, qFactor, out2);
                            } finally {
                                out2.close();
                            }
                        } catch (Exception e) {
                            // A failed open or encode restores the quality from before this pass
                            // and ends the search; the final pass then reuses that quality.
                            qFactor += 5;
                            break;
                        }
                        // The loop condition reads this probe's length to decide whether another
                        // pass is needed.
                        mOutFile = new File(outPath);
                    }
                    // The probe is deleted, and the chosen quality is applied again through the
                    // probe path, which then replaces the original.
                    new File(outPath).delete();
                    bitmap = BitmapFactory.decodeFile(imgPath);
                    boolean written = false;
                    FileOutputStream out2;
                    try {
                        out2 = new FileOutputStream(outPath);
                        // On failure the original is kept and no finished message is shown.
                        try {
                            written = bitmap.compress(Bitmap.CompressFormat.JPEG, qFactor, out2);
                        } finally {
                            out2.close();
                        }
                        // The new JPEG replaces the original only when encoding reported success
                        // and the rename worked.
                        written = written && new File(outPath).renameTo(new File(imgPath));
                    } catch (Exception e2) {
                        written = false;
                    }
                    // A leftover output file is removed when the write or the rename failed.
                    if (!written)
                        new File(outPath).delete();
                    final boolean compressed = written;

                    mOutFile = new File(imgPath);
                    final CompressionHost context = activity;
                    // The message uses the size of the file now at the image path, which is the
                    // original when compression failed.
                    final String message = CompatUtils.newStringBuilderWith(BaseApplication.getResourceString(R.string.str_compression_finished), " : ").append(FormatUtils.formatSize(mOutFile.length())).toString();
                    try {
                        int delayTime = 1500;
                        // Waits 1.5 s on the worker thread before posting the result.
                        Thread.sleep(delayTime);
                    } catch (Exception ignored) { }
                    animator.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(showToast && compressed)
                                BaseApplication.showToast(Toast.LENGTH_SHORT, BaseApplication.appContext, message);
                            Runnable run = onDone;
                            if(run != null)
                                run.run();
                            // onCompressionDone runs after onDone, both on the UI thread.
                            context.onCompressionDone(imgPath);
                        }
                    });
                }
            }
        }
    }

}
