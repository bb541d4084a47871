// Stand-in for the image cropper library com.theartofdev.edmodo.cropper (Android-Image-Cropper; no
// registry serves it): the crop screen. Written from its callers (raldalia.activities.PhotoCropper
// extends it; app.ui.handlers.CropImageClickListener starts it for result with the crop extras).
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.apgol.teachmebank.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the image of CROP_IMAGE_EXTRA_SOURCE (in the CROP_IMAGE_EXTRA_BUNDLE extra) under a crop
 * window shaped by CROP_IMAGE_EXTRA_OPTIONS. The crop action writes the cropped image over the source
 * file and finishes with RESULT_OK and the source URI as the result's data; back finishes with
 * RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity {
    /** Longest side the image is loaded at. */
    private static final int MAX_SIDE = 2048;

    private Uri source;
    private CropImageView cropImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        CropImageOptions options = null;
        Bitmap bitmap = null;
        if (bundle != null) {
            bundle.setClassLoader(CropImageOptions.class.getClassLoader());
            source = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
            options = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        }
        if (source != null) {
            bitmap = load(source);
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.crop_image_load_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView = new CropImageView(this, bitmap, options != null ? options : new CropImageOptions());
        setContentView(cropImageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.crop_image_menu_crop, Menu.NONE, R.string.crop_image_menu_crop)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.crop_image_menu_crop) {
            cropAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void cropAndFinish() {
        Bitmap cropped = cropImageView.getCroppedImage();
        boolean png = source.getPath() != null && source.getPath().toLowerCase().endsWith(".png");
        try {
            OutputStream out = "file".equals(source.getScheme())
                    ? new FileOutputStream(new File(source.getPath()))
                    : getContentResolver().openOutputStream(source);
            try {
                cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Toast.makeText(this, R.string.crop_image_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(source));
        finish();
    }

    /** Decodes the image, halved as often as needed to fit MAX_SIDE; null when it cannot be read. */
    private Bitmap load(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(uri, bounds);
            BitmapFactory.Options sampled = new BitmapFactory.Options();
            sampled.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sampled.inSampleSize > MAX_SIDE) {
                sampled.inSampleSize *= 2;
            }
            return decode(uri, sampled);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(new File(uri.getPath()))
                : getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
