package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.attach.FileShareHelper;
import app.attach.MediaStorage;
import app.core.BaseActivity;
import app.http.FormatUtils;

import ir.apgol.teachmebank.R;

/**
 * The photo editor screen (raldalia PhotoEditor): it edits MediaStorage.defaultImagePath(), where
 * the picture handed in the "photo" extra is copied first. Crop opens PhotoCropper (request 203),
 * which writes the crop over that file; the size panel resizes it (the "flag": apply or close the
 * panel; with the link on, width and height keep the picture's ratio); "done" reports the file
 * with or without compression to at most the given kilobytes (the "option"). The finished
 * picture is shared, or returned as the "photo" extra in mode_profile_editor.
 */
public abstract class CompressionHost extends BaseActivity {
    public String mode = "";
    public View sizePanel;
    public ImageView imageView;
    public TextWatcher widthWatcher;
    public TextWatcher heightWatcher;

    /** Lets a subclass set up its own editor parts after the screen is built. */
    public abstract void initEditor();

    public static double toKilobytes(long bytes) {
        return bytes / 1024.0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallon_activity_photo_editor);
        String photo = getIntent().getStringExtra("photo");
        String imgPath = MediaStorage.defaultImagePath();
        if (photo != null && !new File(photo).getAbsolutePath().equals(new File(imgPath).getAbsolutePath())) {
            copyFile(photo, imgPath);
        }
        imageView = (ImageView) findViewById(R.id.ImgPhotoEditor);
        sizePanel = findViewById(R.id.LinImgSizePanel);
        final EditText widthField = (EditText) sizePanel.findViewById(R.id.EdTxtImgWidth);
        final EditText heightField = (EditText) sizePanel.findViewById(R.id.EdTxtImgHeight);
        widthWatcher = new RatioWatcher(heightField, false);
        heightWatcher = new RatioWatcher(widthField, true);
        widthField.setOnFocusChangeListener(new WidthFocusListener(this));
        heightField.setOnFocusChangeListener(new HeightFocusListener(this));
        sizePanel.findViewById(R.id.ImgLinkResize).setOnClickListener(new ToggleLinkClickListener());
        sizePanel.findViewById(R.id.BtnImgResizeApply).setOnClickListener(new EnableFlagClickListener(this));
        sizePanel.findViewById(R.id.BtnImgResizeCancel).setOnClickListener(new DisableFlagClickListener(this));
        findViewById(R.id.BtnImgResize).setOnClickListener(new LoadImageSizeListener(this));
        findViewById(R.id.BtnImgCrop).setOnClickListener(new CropImageClickListener(this));
        findViewById(R.id.BtnImgCompress).setOnClickListener(new EnableOptionClickListener(this));
        findViewById(R.id.BtnImgDone).setOnClickListener(new DisableOptionClickListener(this));
        initEditor();
        showImage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 203) {
            showImage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showImage() {
        Bitmap bitmap = BitmapFactory.decodeFile(MediaStorage.defaultImagePath());
        imageView.setImageBitmap(bitmap);
    }

    /** true: resizes the picture to the panel's width and height; either way the panel closes. */
    public void setFlagEnabled(boolean enabled) throws FileNotFoundException {
        if (enabled) {
            EditText widthField = (EditText) sizePanel.findViewById(R.id.EdTxtImgWidth);
            EditText heightField = (EditText) sizePanel.findViewById(R.id.EdTxtImgHeight);
            int width = FormatUtils.parseInt(widthField.getText().toString());
            int height = FormatUtils.parseInt(heightField.getText().toString());
            String imgPath = MediaStorage.defaultImagePath();
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            if (bitmap != null && width > 0 && height > 0) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                FileOutputStream out = new FileOutputStream(imgPath);
                scaled.compress(imgPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                showImage();
            }
        }
        sizePanel.setVisibility(View.GONE);
    }

    /**
     * true: compresses the picture to at most the kilobytes in EdTxtImgMaxSize on a worker thread,
     * which reports it when done; false: reports the picture as it is.
     */
    public void setOptionEnabled(boolean enabled) throws FileNotFoundException {
        if (!enabled) {
            new ReportPathRunnable(new ReportCallback(this)).run();
            return;
        }
        EditText maxSizeField = (EditText) findViewById(R.id.EdTxtImgMaxSize);
        final View progress = findViewById(R.id.PrgImgCompress);
        Runnable preRun = new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.VISIBLE);
            }
        };
        Runnable onDone = new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                showImage();
            }
        };
        new Thread(new ImageCompressTask(this, preRun, FormatUtils.parseLong(maxSizeField.getText().toString()), onDone)).start();
    }

    /** The edited picture is ready at path. */
    public void onCompressionDone(String path) {
        if ("mode_profile_editor".equals(mode)) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("photo", path));
            finish();
            return;
        }
        FileShareHelper.shareFile(this, new File(path));
    }

    static void copyFile(String from, String to) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            out.close();
        } catch (IOException ignored) {
            // the editor then shows whatever picture the path holds
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reports the picture to its host as it is (see ReportPathRunnable). */
    public static final class ReportCallback {
        public final CompressionHost host;

        public ReportCallback(CompressionHost host) {
            this.host = host;
        }
    }

    /**
     * While the link (ImgLinkResize tag "link") is on, typing one side sets the other to keep the
     * picture's width:height ratio.
     */
    final class RatioWatcher implements TextWatcher {
        final EditText other;
        final boolean fromHeight;

        RatioWatcher(EditText other, boolean fromHeight) {
            this.other = other;
            this.fromHeight = fromHeight;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Object tag = sizePanel.findViewById(R.id.ImgLinkResize).getTag();
            int value = FormatUtils.parseInt(s.toString());
            if (tag == null || !"link".equalsIgnoreCase(tag.toString()) || value <= 0) {
                return;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(MediaStorage.defaultImagePath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return;
            }
            long otherValue = fromHeight ? (long) value * bounds.outWidth / bounds.outHeight
                    : (long) value * bounds.outHeight / bounds.outWidth;
            other.setText(String.valueOf(otherValue));
        }
    }
}
