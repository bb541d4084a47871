// Stand-in for the image cropper library com.theartofdev.edmodo.cropper (Android-Image-Cropper; no
// registry serves it): the crop window and its size limits, as app.crop.CropHandleAdjuster reads them.
package com.theartofdev.edmodo.cropper;

import android.graphics.RectF;

/**
 * The crop window in view coordinates, with its size limits: in view pixels for the window, in
 * image pixels for the cropped result, and the image pixels per view pixel that relate the two.
 */
public class CropWindowHandler {
    public float minCropWindowWidth;
    public float minCropWindowHeight;
    public float maxCropWindowWidth;
    public float maxCropWindowHeight;
    public float minCropResultWidth;
    public float minCropResultHeight;
    public float maxCropResultWidth;
    public float maxCropResultHeight;
    public float scaleFactorWidth = 1;
    public float scaleFactorHeight = 1;

    private final RectF rect = new RectF();

    /** A copy of the crop window. */
    public RectF getRect() {
        return new RectF(rect);
    }

    public void setRect(RectF rect) {
        this.rect.set(rect);
    }
}
