/*
 * Activity that shows a PDF, whose path comes in the "pdf" intent extra, as a vertical list of
 * page images, each followed by its page number. onCreate nests a LinearLayout in a PageContainer
 * inside the ScrollView, then starts a thread whose only job is to post PdfLoadRunnable back to
 * the UI thread. That runnable builds a PageRenderer and runs it. Each run renders one page and
 * reposts itself through the main handler every 50 ms until all pages are added. Views and
 * renderer state live in static fields, so a newer viewer instance replaces the older one's
 * references.
 */
package raldalia.activities;

import app.attach.FileShareHelper;
import app.attach.MediaStorage;
import app.core.BaseActivity;
import app.http.BaseRunnable;
import app.http.PdfUtil;
import app.core2.SystemUtils;
import widget.PageContainer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfViewer extends BaseActivity implements View.OnTouchListener {

    /**
     * Intent extra key holding the path of the PDF file to show.
     */
    public static final String PDF_FILE_PATH = "pdf";
    /**
     * Static fields are overwritten on every onCreate. PageRenderer adds its page views to
     * contentLayout.
     */
    public static ScrollView scrollView;
    public static LinearLayout contentLayout;
    public static PageContainer pageContainer;

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fallon_layout_scrollview);

        scrollView = findViewById(R.id.ScrlMainScroll);
        scrollView.setBackgroundColor(Color.WHITE);

        LayoutInflater inflater = getLayoutInflater();
        contentLayout = (LinearLayout) inflater.inflate(R.layout.fallon_layout_linear, null);

        pageContainer = new PageContainer(this);
        // The container fills its parent and holds the page list, so it is the ScrollView's single
        // child.
        pageContainer.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        pageContainer.addView(contentLayout);

        scrollView.addView(pageContainer);

        try
        {
            // The new thread only hands work back to the UI thread through RenderStarter; no page
            // rendering happens on it.
            new Thread(new RenderStarter(this)).start();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Renders one page per run, then reschedules itself. pdfFile and activity are static, so the
     * last constructed renderer sets them for every renderer.
     */
    public static final class PageRenderer extends BaseRunnable {
        /**
         * PDF file object
         */
        public static File pdfFile;
        /**
         * page number to render
         */
        public int pageIndex = 0;

        /**
         * Total number of pages of PDF document
         */
        public final int pageCount;
        public static Activity activity;

        /**
         * Each run adds the image and then its label, so the layout alternates image, number,
         * image, number.
         */
        @Override public final void run() {
            try {
                Bitmap bitmap = PdfUtil.renderPage(pdfFile, pageIndex);

                ImageView iv = new ImageView(activity);
                iv.setPadding(5, 5, 5, 5);
                iv.setImageBitmap(bitmap);
                // Tapping a page image hands it to PdfImageShareListener.
                iv.setOnClickListener(new PdfImageShareListener(activity));

                TextView pageNumberTv = new TextView(activity);
                // The label is one-based, so pageIndex 0 shows "1".
                int pageNumber = pageIndex + 1;
                pageNumberTv.setText("" + pageNumber);
                pageNumberTv.setTextColor(Color.BLACK);
                pageNumberTv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                contentLayout.addView(iv);
                contentLayout.addView(pageNumberTv);

                // Because of the pre-increment, with pageCount 3 the runs render pages 0, 1 and 2.
                // After the third run pageIndex is 3, which is not below 3, so nothing more is
                // posted.
                if (++pageIndex < pageCount) {
                    // Render the next page after a short delay until all pages are shown
                    SystemUtils.mainHandler.postDelayed(this, 50L);
                }
            } catch (IOException e) {
                // run() cannot throw checked exceptions, so a rendering IOException is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }

        /**
         * Prepares rendering of the PDF file at the given path.
         */
        public PageRenderer(PdfViewer activity, String pdf) throws IOException {
            // The constructor sets the shared static activity and file, reads the page count, and
            // resets the index to the first page.
            PageRenderer.activity = activity;
            pdfFile = new File(pdf);
            pageCount = PdfUtil.getPageCount(pdfFile);
            pageIndex = 0;
        }

        /**
         * Takes the bitmap from the ImageView, which must hold a BitmapDrawable, and writes it as
         * a lossless PNG to the default media image path. If shareFile is true it shares that file
         * through the activity stored by the last PageRenderer; otherwise it starts PhotoEditor
         * from the given activity. The intent carries no extras.
         */
        public static void saveBitmap(final Activity activity, final ImageView iv, boolean shareFile) throws FileNotFoundException {
            String imageOutputPath = MediaStorage.defaultImagePath();
            Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            // If the path cannot be opened, FileNotFoundException goes to the caller as declared.
            FileOutputStream fos = new FileOutputStream(imageOutputPath);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } finally {
                try {
                    // The stream is closed in finally even if compress throws, and an error while
                    // closing is ignored.
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            if (shareFile) {
                FileShareHelper.shareFile(PageRenderer.activity, new File(imageOutputPath));
            } else {
                Intent editIntent = new Intent(activity, PhotoEditor.class);
                activity.startActivity(editIntent);
            }
        }
    }

    /**
     * Start thread method of pdf render
     */
    public static final class PdfLoadRunnable implements Runnable {

        final RenderStarter starter;

        public PdfLoadRunnable(RenderStarter starter) {
            this.starter = starter;
        }

        //It's kind of weird that all of this has to be performed on the main thread.
        @Override public final void run() {
            try {
                String pdf = starter.viewer.getIntent().getStringExtra(PDF_FILE_PATH);
                new PageRenderer(starter.viewer, pdf).run();
            } catch (IOException e) {
                // A failure to read the page count or the first page is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs on the worker thread started in onCreate and only posts the loader back to the UI
     * thread.
     */
    public static final class RenderStarter implements Runnable {
        final PdfViewer viewer;

        public RenderStarter(PdfViewer viewer) {
            this.viewer = viewer;
        }

        @Override
        public final void run() {
            PdfLoadRunnable loader = new PdfLoadRunnable(this);
            viewer.runOnUiThread(loader);
        }
    }

    /**
     * Consumes every touch event delivered to it by returning true.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        return true;
    }
}
