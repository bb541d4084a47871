package app.crop;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.theartofdev.edmodo.cropper.CropWindowHandler;

/**
 * Moves the edges of a crop rectangle for the handle being dragged.
 */
public final class CropHandleAdjuster {

  /**
   * Distance from the touch point to the edge or edges being moved. The adjust methods also change
   * it when a drag overflows, so the edge lags behind the finger.
   */
  public final PointF touchOffset = new PointF();
  public final int handleMode;
  public final float minScaleX;
  public final float minScaleY;
  public final float maxScaleX;
  public final float maxScaleY;

  static {
    new Matrix();
  }

  public CropHandleAdjuster(int handleMode, CropWindowHandler options, float touchX, float touchY) {
    this.handleMode = handleMode;
    // Each minimum is the larger of two lower limits and each maximum the smaller of two upper
    // limits. If a minimum exceeds its maximum, the later maximum clamp in the adjust methods
    // wins.
    minScaleX = Math.max(options.minCropWindowWidth, options.minCropResultWidth / options.scaleFactorWidth);
    minScaleY = Math.max(options.minCropWindowHeight, options.minCropResultHeight / options.scaleFactorHeight);
    maxScaleX = Math.min(options.maxCropWindowWidth, options.maxCropResultWidth / options.scaleFactorWidth);
    maxScaleY = Math.min(options.maxCropWindowHeight, options.maxCropResultHeight / options.scaleFactorHeight);

    RectF contentRect = options.getRect();
    // Mode 0 throws. Values outside 1 to 9 leave the offset at zero.
    if (handleMode == 0) {
      throw new NullPointerException();
    }
    // Offset between the touch point and the edges the handle moves.
    switch (handleMode) {
      case HANDLE_EDGE_LEFT:
        touchOffset.x = contentRect.left - touchX;
        break;
      case HANDLE_EDGE_RIGHT:
        touchOffset.x = contentRect.right - touchX;
        break;
      case HANDLE_EDGE_TOP:
        touchOffset.y = contentRect.top - touchY;
        break;
      case HANDLE_EDGE_BOTTOM:
        touchOffset.y = contentRect.bottom - touchY;
        break;
      case HANDLE_CENTER:
        touchOffset.x = contentRect.centerX() - touchX;
        touchOffset.y = contentRect.centerY() - touchY;
        break;
      case HANDLE_TOP_LEFT:
        touchOffset.x = contentRect.left - touchX;
        touchOffset.y = contentRect.top - touchY;
        break;
      case HANDLE_TOP_RIGHT:
        touchOffset.x = contentRect.right - touchX;
        touchOffset.y = contentRect.top - touchY;
        break;
      case HANDLE_BOTTOM_LEFT:
        touchOffset.x = contentRect.left - touchX;
        touchOffset.y = contentRect.bottom - touchY;
        break;
      case HANDLE_BOTTOM_RIGHT:
        touchOffset.x = contentRect.right - touchX;
        touchOffset.y = contentRect.bottom - touchY;
        break;
    }
  }

  private static final int HANDLE_TOP_LEFT = 1;
  private static final int HANDLE_TOP_RIGHT = 2;
  private static final int HANDLE_BOTTOM_LEFT = 3;
  private static final int HANDLE_BOTTOM_RIGHT = 4;
  private static final int HANDLE_EDGE_LEFT = 5;
  private static final int HANDLE_EDGE_TOP = 6;
  private static final int HANDLE_EDGE_RIGHT = 7;
  private static final int HANDLE_EDGE_BOTTOM = 8;
  private static final int HANDLE_CENTER = 9;

  public static void clampToAspectWidth(
      RectF contentRect, RectF newImageRect, float aspectRatio) {
    // Keeps the height and sets the width to height * aspectRatio, centred. For example, 100x50
    // with ratio 1 becomes 50 wide, inset 25 per side. The right shift runs last, so a width
    // larger than the image aligns to the right edge.
    float height = contentRect.height();
    float width = height * aspectRatio;

    contentRect.inset((contentRect.width() - width) / 2, /* dy= */ 0);

    if (contentRect.left < newImageRect.left) {
      contentRect.offset(/* dx= */ newImageRect.left - contentRect.left, /* dy= */ 0);
    }
    if (contentRect.right > newImageRect.right) {
      contentRect.offset(/* dx= */ newImageRect.right - contentRect.right, /* dy= */ 0);
    }
  }

  public static void clampToAspectHeight(
      RectF contentRect, RectF newImageRect, float aspectRatio) {
    // Keeps the width and sets the height to width / aspectRatio, centred. The bottom shift runs
    // last.
    float width = contentRect.width();
    float height = width / aspectRatio;

    contentRect.inset(/* dx= */ 0, (contentRect.height() - height) / 2);

    if (contentRect.top < newImageRect.top) {
      contentRect.offset(/* dx= */ 0, /* dy= */ newImageRect.top - contentRect.top);
    }
    if (contentRect.bottom > newImageRect.bottom) {
      contentRect.offset(/* dx= */ 0, /* dy= */ newImageRect.bottom - contentRect.bottom);
    }
  }

  /**
   * Order matters: slowdown, overflow, snap, size limits, then snap again. The second snap can
   * override a size limit near the image top. The final top never lies above croppedImageRect.top.
   */
  public final void adjustTop(
      RectF contentRect,
      float offsetTop,
      RectF croppedImageRect,
      float snapMargin,
      float aspectRatio,
      boolean leftMoves,
      boolean rightMoves) {

    // Above the view the drag is slowed down and the touch offset follows.
    if (offsetTop < 0) {
      // For example, -21 becomes -20 and touchOffset.y grows by about 18.2.
      offsetTop /= 1.05f;
      touchOffset.y -= offsetTop / 1.1f;
    }

    // Above the image the touch offset takes half of the overflow.
    if (offsetTop < croppedImageRect.top) {
      // For example, an image top of 10 and an offset of 4 raise touchOffset.y by 3.
      touchOffset.y -= (offsetTop - croppedImageRect.top) / 2f;
    }

    // Snap to the image top.
    if (offsetTop - croppedImageRect.top < snapMargin) {
      // Also fires when the edge is above the image, since the difference is then negative.
      offsetTop = croppedImageRect.top;
    }

    // Keep the height between its minimum and maximum.
    float bottom = contentRect.bottom;
    if (bottom - offsetTop < minScaleY) {
      offsetTop = bottom - minScaleY;
    }
    if (bottom - offsetTop > maxScaleY) {
      offsetTop = bottom - maxScaleY;
    }

    // Snap again after the size limits.
    if (offsetTop - croppedImageRect.top < snapMargin) {
      offsetTop = croppedImageRect.top;
    }

    // An aspectRatio of 0 or below means the crop is free.
    if (aspectRatio > 0) {
      // With a fixed aspect ratio the width follows the height.
      float width = (bottom - offsetTop) * aspectRatio;

      if (width < minScaleX) {
        // For example, bottom 200, top 100 and ratio 1.5 give a width of 150.
        offsetTop = Math.max(croppedImageRect.top, bottom - minScaleX / aspectRatio);
        width = (contentRect.bottom - offsetTop) * aspectRatio;
      }

      if (width > maxScaleX) {
        offsetTop = Math.max(croppedImageRect.top, contentRect.bottom - maxScaleX / aspectRatio);
        width = (contentRect.bottom - offsetTop) * aspectRatio;
      }

      // With both side edges moving, the height is limited to the image width / aspectRatio.
      if (leftMoves && rightMoves) {
        offsetTop = Math.max(
            offsetTop,
            Math.max(croppedImageRect.top, contentRect.bottom - croppedImageRect.width() / aspectRatio));
      } else {
        // The width must not pass the left boundary of the image.
        if (leftMoves && contentRect.right - width < croppedImageRect.left) {
          offsetTop = Math.max(
              croppedImageRect.top,
              contentRect.bottom - (contentRect.right - croppedImageRect.left) / aspectRatio);
          width = (contentRect.bottom - offsetTop) * aspectRatio;
        }

        // The width must not pass the right boundary of the image.
        if (rightMoves && contentRect.left + width > croppedImageRect.right) {
          offsetTop = Math.max(
              offsetTop,
              Math.max(
                  croppedImageRect.top,
                  contentRect.bottom - (croppedImageRect.right - contentRect.left) / aspectRatio));
        }
      }
    }

    contentRect.top = offsetTop;
  }

  /**
   * Mirrors adjustTop. The final bottom never lies below croppedImageRect.bottom.
   */
  public final void adjustBottom(
      RectF contentRect,
      float offsetBottom,
      RectF croppedImageRect,
      int maxHeight,
      float snapMargin,
      float aspectRatio,
      boolean leftMoves,
      boolean rightMoves) {

    // Below the view the drag is slowed down and the touch offset follows.
    if (offsetBottom > maxHeight) {
      // For example, with maxHeight 500, an offset of 521 becomes 520 and touchOffset.y drops by
      // about 18.2.
      offsetBottom = (offsetBottom - maxHeight) / 1.05f + maxHeight;
      touchOffset.y -= (offsetBottom - maxHeight) / 1.1f;
    }

    // Below the image the touch offset takes half of the overflow.
    if (offsetBottom > croppedImageRect.bottom) {
      touchOffset.y -= (offsetBottom - croppedImageRect.bottom) / 2f;
    }

    // Snap to the image bottom.
    if (croppedImageRect.bottom - offsetBottom < snapMargin) {
      // Also fires when the edge is below the image.
      offsetBottom = croppedImageRect.bottom;
    }

    // Keep the height between its minimum and maximum.
    float top = contentRect.top;
    if (offsetBottom - top < minScaleY) {
      offsetBottom = top + minScaleY;
    }
    if (offsetBottom - top > maxScaleY) {
      offsetBottom = top + maxScaleY;
    }

    // Snap again after the size limits.
    if (croppedImageRect.bottom - offsetBottom < snapMargin) {
      offsetBottom = croppedImageRect.bottom;
    }

    if (aspectRatio > 0) {
      // With a fixed aspect ratio the width follows the height.
      float width = (offsetBottom - top) * aspectRatio;

      if (width < minScaleX) {
        offsetBottom = Math.min(croppedImageRect.bottom, minScaleX / aspectRatio + top);
        width = (offsetBottom - contentRect.top) * aspectRatio;
      }

      if (width > maxScaleX) {
        offsetBottom = Math.min(croppedImageRect.bottom, maxScaleX / aspectRatio + contentRect.top);
        width = (offsetBottom - contentRect.top) * aspectRatio;
      }

      // With both side edges moving, the height is limited to the image width / aspectRatio.
      if (leftMoves && rightMoves) {
        offsetBottom = Math.min(
            offsetBottom,
            Math.min(croppedImageRect.bottom, croppedImageRect.width() / aspectRatio + contentRect.top));
      } else {
        // The width must not pass the left boundary of the image.
        if (leftMoves && contentRect.right - width < croppedImageRect.left) {
          offsetBottom = Math.min(
              croppedImageRect.bottom,
              (contentRect.right - croppedImageRect.left) / aspectRatio + contentRect.top);
          width = (offsetBottom - contentRect.top) * aspectRatio;
        }

        // The width must not pass the right boundary of the image.
        if (rightMoves && contentRect.left + width > croppedImageRect.right) {
          offsetBottom = Math.min(
              offsetBottom,
              Math.min(
                  croppedImageRect.bottom,
                  (croppedImageRect.right - contentRect.left) / aspectRatio + contentRect.top));
        }
      }
    }

    contentRect.bottom = offsetBottom;
  }

  /**
   * Mirrors adjustTop along x. The final left never lies left of croppedImageRect.left.
   */
  public final void adjustLeft(
      RectF contentRect,
      float offsetWidth,
      RectF croppedImageRect,
      float snapMargin,
      float aspectRatio,
      boolean topMoves,
      boolean bottomMoves) {

    // Left of the view the drag is slowed down and the touch offset follows.
    if (offsetWidth < 0) {
      offsetWidth /= 1.05f;
      touchOffset.x -= offsetWidth / 1.1f;
    }

    // Left of the image the touch offset takes half of the overflow.
    if (offsetWidth < croppedImageRect.left) {
      touchOffset.x -= (offsetWidth - croppedImageRect.left) / 2f;
    }

    // Snap to the image left.
    if (offsetWidth - croppedImageRect.left < snapMargin) {
      offsetWidth = croppedImageRect.left;
    }

    // Keep the width between its minimum and maximum.
    float right = contentRect.right;
    if (right - offsetWidth < minScaleX) {
      offsetWidth = right - minScaleX;
    }
    if (right - offsetWidth > maxScaleX) {
      offsetWidth = right - maxScaleX;
    }

    // Snap again after the size limits.
    if (offsetWidth - croppedImageRect.left < snapMargin) {
      offsetWidth = croppedImageRect.left;
    }

    if (aspectRatio > 0) {
      // With a fixed aspect ratio the height follows the width.
      float height = (right - offsetWidth) / aspectRatio;

      // For example, right 300, left 100 and ratio 2 give a height of 100.
      if (height < minScaleY) {
        offsetWidth = Math.max(croppedImageRect.left, right - minScaleY * aspectRatio);
        height = (contentRect.right - offsetWidth) / aspectRatio;
      }

      if (height > maxScaleY) {
        offsetWidth = Math.max(
            croppedImageRect.left,
            contentRect.right - maxScaleY * aspectRatio);
        height = (contentRect.right - offsetWidth) / aspectRatio;
      }

      // With both vertical edges moving, the width is limited to the image height * aspectRatio.
      if (topMoves && bottomMoves) {
        offsetWidth = Math.max(
            offsetWidth,
            Math.max(croppedImageRect.left, contentRect.right - croppedImageRect.height() * aspectRatio));
      } else {
        // The height must not pass the top boundary of the image.
        if (topMoves && contentRect.bottom - height < croppedImageRect.top) {
          offsetWidth = Math.max(
              croppedImageRect.left,
              contentRect.right - (contentRect.bottom - croppedImageRect.top) * aspectRatio);
          height = (contentRect.right - offsetWidth) / aspectRatio;
        }

        // The height must not pass the bottom boundary of the image.
        if (bottomMoves && contentRect.top + height > croppedImageRect.bottom) {
          offsetWidth = Math.max(
              offsetWidth,
              Math.max(
                  croppedImageRect.left,
                  contentRect.right - (croppedImageRect.bottom - contentRect.top) * aspectRatio));
        }
      }
    }

    contentRect.left = offsetWidth;
  }

  /**
   * Mirrors adjustBottom along x. The final right never passes croppedImageRect.right.
   */
  public final void adjustRight(
      RectF contentRect,
      float offsetWidth,
      RectF croppedImageRect,
      int maxCropWidth,
      float snapMargin,
      float aspectRatio,
      boolean topMoves,
      boolean bottomMoves) {

    // Right of the view the drag is slowed down and the touch offset follows.
    if (offsetWidth > maxCropWidth) {
      // For example, with maxCropWidth 400, an offset of 421 becomes 420 and touchOffset.x drops
      // by about 18.2.
      offsetWidth = (offsetWidth - maxCropWidth) / 1.05f + maxCropWidth;
      touchOffset.x -= (offsetWidth - maxCropWidth) / 1.1f;
    }

    // Right of the image the touch offset takes half of the overflow.
    if (offsetWidth > croppedImageRect.right) {
      touchOffset.x -= (offsetWidth - croppedImageRect.right) / 2f;
    }

    // Snap to the image right.
    if (croppedImageRect.right - offsetWidth < snapMargin) {
      offsetWidth = croppedImageRect.right;
    }

    // Keep the width between its minimum and maximum.
    float current_left = contentRect.left;
    if (offsetWidth - current_left < minScaleX) {
      offsetWidth = current_left + minScaleX;
    }
    if (offsetWidth - current_left > maxScaleX) {
      offsetWidth = current_left + maxScaleX;
    }

    // Snap again after the size limits.
    if (croppedImageRect.right - offsetWidth < snapMargin) {
      offsetWidth = croppedImageRect.right;
    }

    if (aspectRatio > 0) {
      // With a fixed aspect ratio the height follows the width.
      float height = (offsetWidth - current_left) / aspectRatio;

      if (height < minScaleY) {
        offsetWidth = Math.min(croppedImageRect.right, minScaleY * aspectRatio + current_left);
        height = (offsetWidth - contentRect.left) / aspectRatio;
      }

      if (height > maxScaleY) {
        offsetWidth = Math.min(croppedImageRect.right, maxScaleY * aspectRatio + contentRect.left);
        height = (offsetWidth - contentRect.left) / aspectRatio;
      }

      // With both vertical edges moving, the width is limited to the image height * aspectRatio.
      if (topMoves && bottomMoves) {
        offsetWidth = Math.min(
            offsetWidth,
            Math.min(croppedImageRect.right, croppedImageRect.height() * aspectRatio + contentRect.left));
      } else {
        // The height must not pass the top boundary of the image.
        if (topMoves && contentRect.bottom - height < croppedImageRect.top) {
          offsetWidth = Math.min(
              croppedImageRect.right,
              (contentRect.bottom - croppedImageRect.top) * aspectRatio + contentRect.left);
          height = (offsetWidth - contentRect.left) / aspectRatio;
        }

        // The height must not pass the bottom boundary of the image.
        if (bottomMoves && contentRect.top + height > croppedImageRect.bottom) {
          offsetWidth = Math.min(
              offsetWidth,
              Math.min(
                  croppedImageRect.right,
                  (croppedImageRect.bottom - contentRect.top) * aspectRatio + contentRect.left));
        }
      }
    }

    contentRect.right = offsetWidth;
  }

}
