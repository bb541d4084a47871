/*
 * Shows a PDF as a vertical, zoomable list of page bitmaps. onCreate takes one of two routes. A
 * shared or opened content URI is copied in the background into the app's default PDF path and
 * loaded when the copy finishes. Otherwise a file path comes from the "pdf" extra. PdfPageAdapter
 * counts the pages once and renders each page as it is bound; each page holder can save its bitmap
 * as a PNG and then share it or open it in the photo editor.
 */
package ixvoto.activities;

import app.attach.FileShareHelper;
import app.core.BaseActivity;
import app.core.BaseApplication;
import app.messenger.post.ZoomableRecyclerView;

import raldalia.activities.PhotoEditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.apgol.teachmebank.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;


import app.http.FileStorage;
import app.http.PdfUtil;

public class PdfViewer extends BaseActivity {
    public ZoomableRecyclerView recyclerView;

    /**
     * Builds a new adapter for the file at path and attaches it with a vertical layout manager; it
     * is called both directly from onCreate and from the copy callback.
     */
    public final void loadPdf(String path){
        // With no path there is nothing to show, so the user is told and the activity closes.
        if(path == null)
        {
            BaseApplication.showToastMessage("No Pdf File Received");
            finish();
            return;
        }

        try
        {
            PdfPageAdapter adapter = new PdfPageAdapter(new File(path));
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        }
        catch (Exception ex){
            // The message is shown before the rethrow, so a file that cannot be opened or counted
            // still ends the activity with an exception.
            BaseApplication.showToastMessage("PdfViewer Error : " + ex.getMessage());
            throw new RuntimeException(ex);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the presence of the "secure" extra is checked, not its value; FLAG_SECURE stops
        // screenshots and display on non-secure screens.
        if(getIntent().hasExtra("secure")) {
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            );
        }

        recyclerView = new ZoomableRecyclerView(this);
        setContentView(recyclerView);

        final String action = getIntent().getAction();

        if(Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)){
            // Before the application is initialized, the intent is handed to BaseApplication to
            // route and this instance closes without reading the URI.
            if(!BaseApplication.initialized){
                BaseApplication.getInstance().routeIntent(this);
                finish();
            }
            else{
                Uri uri = null;

                // ACTION_SEND carries the content in EXTRA_STREAM, while ACTION_VIEW carries it as
                // the intent data.
                if (Intent.ACTION_SEND.equals(action)) {
                    uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                }
                else{
                    uri = getIntent().getData();
                }

                try{
                    String intentPdfPath = BaseApplication.fileStorage.defaultPdfPath();
                    File pdfFile = new File(intentPdfPath);

                    // The target file is created when missing; opening a FileOutputStream on it
                    // below truncates any earlier copy.
                    if(!pdfFile.exists()) {
                        pdfFile.createNewFile();
                    }

                    ParcelFileDescriptor parcel = getContentResolver().openFileDescriptor(uri, "r");
                    FileDescriptor descriptor = parcel.getFileDescriptor();

                    FileInputStream inputStream = new FileInputStream(descriptor);
                    FileOutputStream outputStream;
                    // If the output cannot be opened, the input stream and descriptor are closed
                    // before rethrowing to the outer catch, which shows the toast.
                    try {
                        outputStream = new FileOutputStream(pdfFile.getAbsolutePath());
                    } catch (IOException e) {
                        inputStream.close();
                        parcel.close();
                        throw e;
                    }

                    // The descriptor must stay open until the copy finishes, so it is closed
                    // inside the completion callback, which then loads the copied file from the
                    // default path.
                    FileStorage.copyFileAsync(inputStream,outputStream,(Runnable)()->{
                        try {
                            parcel.close();
                        } catch (IOException ignored) {
                        }
                        String localPdf = BaseApplication.fileStorage.defaultPdfPath();
                        loadPdf(localPdf);
                    });
                }
                catch (Exception ex){
                    // Any failure here shows a toast and leaves the activity open with an empty
                    // list.
                    BaseApplication.showToastMessage("PdfViewer Error :" + ex.getMessage());
                }
            }
        }
        else{
            // Neither SEND nor VIEW: the path comes from the "pdf" extra, and a missing extra
            // reaches loadPdf as null.
            loadPdf(getIntent().getStringExtra("pdf"));
        }
    }

    public static final class PdfPageAdapter extends RecyclerView.Adapter<PdfPageAdapter.PdfPageViewHolder>{
        public final File file;
        public int pageCount = 0;

        /**
         * The page count is read once here; an IOException goes to loadPdf's catch.
         */
        public PdfPageAdapter(File file) throws IOException {
            this.file = file;
            this.pageCount = PdfUtil.getPageCount(file);
        }

        @Override
        public int getItemCount() {
            return this.pageCount;
        }

        @Override
        public PdfPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.fallon_pattern_pdfpage_view,parent,false);
            return new PdfPageViewHolder(context, view);
        }

        @Override
        public void onBindViewHolder(PdfPageViewHolder holder, int position) {
            try {
                // Each bind renders its page again from the file, on the calling thread; a render
                // failure becomes an unchecked exception.
                Bitmap bitmap = PdfUtil.renderPage(file,position);
                holder.imageView.setImageBitmap(bitmap);
                // position is zero-based and the sum runs before the string join, so position 4
                // displays "5".
                holder.pageNumber.setText(position+1+"");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * A non-static inner class, so each holder is tied to the adapter that created it.
         */
        public final class PdfPageViewHolder extends RecyclerView.ViewHolder{
            public final ImageView imageView;
            public final TextView pageNumber;
            // owning adapter, used by the page click listeners to reach the pdf file
            final PdfPageAdapter adapter = PdfPageAdapter.this;

            public PdfPageViewHolder(Context context, View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.ImgPageView);
                pageNumber = itemView.findViewById(R.id.TxtPageNumber);

                // The listener is created once per holder and stays attached while the holder is
                // reused for other pages.
                imageView.setOnClickListener(new PageImageClickListener(this, context));
            }

            /**
             * Writes the page bitmap now shown in imageView to the default image path as a PNG,
             * then shares that file when shareFile is true, or opens PhotoEditor with the path
             * under the "photo" extra. A FileNotFoundException from opening the output goes to the
             * caller.
             */
            public void saveAndShare(Context context, ImageView imageView, boolean shareFile) throws FileNotFoundException {
                String savePath = BaseApplication.fileStorage.defaultImagePath();
                // The cast relies on onBindViewHolder having set the image with setImageBitmap.
                Bitmap tmpBitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();

                FileOutputStream outputStream = new FileOutputStream(savePath);

                try {
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    tmpBitmap.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        outputStream
                    );
                } finally {
                    // The stream is closed in finally so it is released even when compress throws;
                    // a close failure is ignored.
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }

                if(shareFile){
                    FileShareHelper.shareFile(imageView.getContext(),new File(savePath));
                }
                else{
                    Intent intent = new Intent(context, PhotoEditor.class);
                    intent.putExtra("photo",savePath);
                    context.startActivity(intent);
                }
            }
        }
    }
}
