/*
 * Opens the crop screen for the image at the default media path when clicked. The click builds
 * crop options from the host's mode, packs the image URI and the options into a bundle under fixed
 * keys, and starts the cropper activity for a result with request code 203, so the host's result
 * handling must match that code and those keys.
 */
package app.ui.handlers;

import raldalia.activities.PhotoCropper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.attach.MediaStorage;

import java.io.File;

public final class CropImageClickListener implements View.OnClickListener
{
    public final CompressionHost activity;

    public CropImageClickListener(CompressionHost activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Prepare
        final String file = MediaStorage.defaultImagePath();
        Uri imageUri = Uri.fromFile(new File(file));
        com.theartofdev.edmodo.cropper.CropImageOptions activityUriOptions = new com.theartofdev.edmodo.cropper.CropImageOptions();
        CompressionHost context = activity;
        // Only profile-editor mode sets the aspect ratio and fixes it. Other modes send the options as
        // newly constructed.
        if(context.mode.equals("mode_profile_editor"))
        {
            activityUriOptions.aspectRatioX = 8;
            activityUriOptions.aspectRatioY = 8;
            activityUriOptions.fixAspectRatio = true;
        }
        activityUriOptions.validate();
        activityUriOptions.validate();

        // Wrap
        final Intent intent = new Intent();
        Class cropperType = PhotoCropper.class;
        intent.setClass(context, cropperType);
        Bundle bundle = new Bundle();
        // Source and options travel inside one nested bundle, so the cropper reads them from that
        // bundle rather than from top-level extras.
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", activityUriOptions);
        intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
        context.startActivityForResult(intent, 203);
    }
}
