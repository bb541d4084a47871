package widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Holds the rendered pages of raldalia.activities.PdfViewer inside its scroll view and lets the
 * user pinch-zoom them between 1x and 3x around the pinch point.
 */
public class PageContainer extends FrameLayout {
    public float scaleFactor = 1f;
    public final ScaleGestureDetector scaleDetector;

    public PageContainer(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFactor = Math.max(1f, Math.min(scaleFactor * detector.getScaleFactor(), 3f));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scaleFactor);
                setScaleY(scaleFactor);
                return true;
            }
        });
    }

    /** A two-finger gesture is kept from the scroll view so it zooms instead of scrolling. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
