// Stand-in for the image cropper library com.theartofdev.edmodo.cropper (Android-Image-Cropper; no
// registry serves it): the view that shows the image under a crop window the user drags.
// Its edge dragging is the app's app.crop.CropHandleAdjuster.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.crop.CropHandleAdjuster;

/**
 * Shows the bitmap fitted in the view and a crop window over it. Dragging a corner or an edge
 * resizes the window (keeping the aspect ratio when it is fixed), dragging inside moves it.
 */
public class CropImageView extends View {
    // Handle numbers as CropHandleAdjuster takes them.
    private static final int TOP_LEFT = 1;
    private static final int TOP_RIGHT = 2;
    private static final int BOTTOM_LEFT = 3;
    private static final int BOTTOM_RIGHT = 4;
    private static final int LEFT = 5;
    private static final int TOP = 6;
    private static final int RIGHT = 7;
    private static final int BOTTOM = 8;
    private static final int CENTER = 9;

    private final Bitmap bitmap;
    private final CropImageOptions options;
    private final CropWindowHandler window = new CropWindowHandler();
    /** Where the bitmap is drawn. */
    private final RectF imageRect = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int handle;
    private CropHandleAdjuster adjuster;

    /**
     * In this stub the view extends View and takes its bitmap and options once, in the
     * constructor. The library's CropImageView is a FrameLayout that is built from a Context (and
     * an optional AttributeSet) and gets its image later through setImageBitmap.
     */
    public CropImageView(Context context, Bitmap bitmap, CropImageOptions options) {
        super(context);
        this.bitmap = bitmap;
        this.options = options;
        density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        setBackgroundColor(Color.BLACK);
    }

    /** Width over height of the crop window, or 0 when it is free. */
    private float aspectRatio() {
        return options.fixAspectRatio ? (float) options.aspectRatioX / options.aspectRatioY : 0;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float margin = 24 * density;
        float scale = Math.min((width - 2 * margin) / bitmap.getWidth(), (height - 2 * margin) / bitmap.getHeight());
        float shownWidth = bitmap.getWidth() * scale;
        float shownHeight = bitmap.getHeight() * scale;
        imageRect.set((width - shownWidth) / 2, (height - shownHeight) / 2,
                (width + shownWidth) / 2, (height + shownHeight) / 2);

        window.minCropWindowWidth = Math.min(40 * density, shownWidth);
        window.minCropWindowHeight = Math.min(40 * density, shownHeight);
        window.maxCropWindowWidth = shownWidth;
        window.maxCropWindowHeight = shownHeight;
        window.minCropResultWidth = 1;
        window.minCropResultHeight = 1;
        window.maxCropResultWidth = bitmap.getWidth();
        window.maxCropResultHeight = bitmap.getHeight();
        window.scaleFactorWidth = 1 / scale;
        window.scaleFactorHeight = 1 / scale;

        // The window starts as the largest one of the ratio, a tenth in from the image's edges.
        float cropWidth = shownWidth * 0.8f;
        float cropHeight = shownHeight * 0.8f;
        float ratio = aspectRatio();
        if (ratio > 0) {
            if (cropWidth / cropHeight > ratio) {
                cropWidth = cropHeight * ratio;
            } else {
                cropHeight = cropWidth / ratio;
            }
        }
        window.setRect(new RectF(imageRect.centerX() - cropWidth / 2, imageRect.centerY() - cropHeight / 2,
                imageRect.centerX() + cropWidth / 2, imageRect.centerY() + cropHeight / 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, null, imageRect, null);
        RectF crop = window.getRect();
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, crop.top, dimPaint);
        canvas.drawRect(imageRect.left, crop.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, imageRect.right, crop.bottom, dimPaint);
        canvas.drawRect(crop, borderPaint);
    }

    /**
     * In this stub, CropImageView handles touches to drag the crop window itself. In the library,
     * that dragging is handled by its child overlay view, not by CropImageView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle = handleAt(x, y);
                adjuster = handle == 0 ? null : new CropHandleAdjuster(handle, window, x, y);
                return adjuster != null;
            case MotionEvent.ACTION_MOVE:
                if (adjuster != null) {
                    move(x + adjuster.touchOffset.x, y + adjuster.touchOffset.y);
                    invalidate();
                }
                return true;
            default:
                adjuster = null;
                return true;
        }
    }

    /** The handle under the touch: a corner, an edge, the inside, or 0 for none. */
    private int handleAt(float x, float y) {
        RectF rect = window.getRect();
        float reach = 24 * density;
        boolean nearLeft = Math.abs(x - rect.left) <= reach;
        boolean nearRight = Math.abs(x - rect.right) <= reach;
        boolean nearTop = Math.abs(y - rect.top) <= reach;
        boolean nearBottom = Math.abs(y - rect.bottom) <= reach;
        boolean betweenX = x > rect.left && x < rect.right;
        boolean betweenY = y > rect.top && y < rect.bottom;
        if (nearLeft && nearTop) return TOP_LEFT;
        if (nearRight && nearTop) return TOP_RIGHT;
        if (nearLeft && nearBottom) return BOTTOM_LEFT;
        if (nearRight && nearBottom) return BOTTOM_RIGHT;
        if (nearLeft && betweenY) return LEFT;
        if (nearRight && betweenY) return RIGHT;
        if (nearTop && betweenX) return TOP;
        if (nearBottom && betweenX) return BOTTOM;
        if (betweenX && betweenY) return CENTER;
        return 0;
    }

    /** Moves the dragged handle to (x, y), the touch point plus the adjuster's offset. */
    private void move(float x, float y) {
        RectF rect = window.getRect();
        float ratio = aspectRatio();
        float snap = 3 * density;
        boolean fixed = ratio > 0;
        switch (handle) {
            case TOP_LEFT:
                adjuster.adjustTop(rect, y, imageRect, snap, ratio, true, false);
                if (fixed) rect.left = rect.right - rect.height() * ratio;
                else adjuster.adjustLeft(rect, x, imageRect, snap, ratio, false, false);
                break;
            case TOP_RIGHT:
                adjuster.adjustTop(rect, y, imageRect, snap, ratio, false, true);
                if (fixed) rect.right = rect.left + rect.height() * ratio;
                else adjuster.adjustRight(rect, x, imageRect, getWidth(), snap, ratio, false, false);
                break;
            case BOTTOM_LEFT:
                adjuster.adjustBottom(rect, y, imageRect, getHeight(), snap, ratio, true, false);
                if (fixed) rect.left = rect.right - rect.height() * ratio;
                else adjuster.adjustLeft(rect, x, imageRect, snap, ratio, false, false);
                break;
            case BOTTOM_RIGHT:
                adjuster.adjustBottom(rect, y, imageRect, getHeight(), snap, ratio, false, true);
                if (fixed) rect.right = rect.left + rect.height() * ratio;
                else adjuster.adjustRight(rect, x, imageRect, getWidth(), snap, ratio, false, false);
                break;
            case LEFT:
                adjuster.adjustLeft(rect, x, imageRect, snap, ratio, fixed, fixed);
                if (fixed) CropHandleAdjuster.clampToAspectHeight(rect, imageRect, ratio);
                break;
            case RIGHT:
                adjuster.adjustRight(rect, x, imageRect, getWidth(), snap, ratio, fixed, fixed);
                if (fixed) CropHandleAdjuster.clampToAspectHeight(rect, imageRect, ratio);
                break;
            case TOP:
                adjuster.adjustTop(rect, y, imageRect, snap, ratio, fixed, fixed);
                if (fixed) CropHandleAdjuster.clampToAspectWidth(rect, imageRect, ratio);
                break;
            case BOTTOM:
                adjuster.adjustBottom(rect, y, imageRect, getHeight(), snap, ratio, fixed, fixed);
                if (fixed) CropHandleAdjuster.clampToAspectWidth(rect, imageRect, ratio);
                break;
            case CENTER:
                rect.offset(x - rect.centerX(), y - rect.centerY());
                rect.offset(Math.max(0, imageRect.left - rect.left) + Math.min(0, imageRect.right - rect.right),
                        Math.max(0, imageRect.top - rect.top) + Math.min(0, imageRect.bottom - rect.bottom));
                break;
            default:
                return;
        }
        window.setRect(rect);
    }

    /** The part of the bitmap under the crop window. */
    public Bitmap getCroppedImage() {
        RectF rect = window.getRect();
        int x = clamp((rect.left - imageRect.left) * window.scaleFactorWidth, bitmap.getWidth() - 1);
        int y = clamp((rect.top - imageRect.top) * window.scaleFactorHeight, bitmap.getHeight() - 1);
        int width = Math.max(1, clamp(rect.width() * window.scaleFactorWidth, bitmap.getWidth() - x));
        int height = Math.max(1, clamp(rect.height() * window.scaleFactorHeight, bitmap.getHeight() - y));
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    private static int clamp(float value, int max) {
        return Math.max(0, Math.min(max, Math.round(value)));
    }
}
