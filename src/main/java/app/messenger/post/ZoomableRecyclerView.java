/*
 * A RecyclerView that pinch-zooms and pans all its content by transforming the canvas before the
 * children are drawn. The scale listener updates scaleFactor and the pan limits, and onTouchEvent
 * moves translateX and translateY with finger drags within those limits. dispatchDraw applies the
 * translation and then the scale around the children. onMeasure supplies the view size that the
 * limits are based on.
 */
package app.messenger.post;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.RecyclerView;

public final class ZoomableRecyclerView extends RecyclerView
{
	public final class PinchScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public final boolean onScale(final ScaleGestureDetector detector)
		{
			// The factor accumulates across gesture events and is clamped to the range 1x to 3x,
			// so content never shrinks below its normal size.
			scaleFactor *= detector.getScaleFactor();
			scaleFactor = Math.max(1.0f,
					Math.min(scaleFactor, 3.0f));

			// This is the most negative offset that still keeps the scaled content covering the
			// view: a width of 1000 at 2x gives -1000, so translateX stays within -1000 to 0.
			minTranslateX = viewWidth - (viewWidth * scaleFactor);
			minTranslateY = viewHeight - (viewHeight * scaleFactor);

			invalidate();

			return true;
		}
	}

	public int activePointerId = -1;
	public float scaleFactor = 1f;
	public float viewWidth;
	public float viewHeight;
	public float lastTouchX;
	public float lastTouchY;
	public float translateX;
	public float translateY;
	public float minTranslateX = 0;
	public float minTranslateY = 0;

	public ScaleGestureDetector scaleDetector;

	public ZoomableRecyclerView(final Context context)
	{
		super(context, null);

		// In layout preview no detector is made, so scaleDetector stays null there.
		if (!isInEditMode())
		{
			this.scaleDetector = new ScaleGestureDetector(this.getContext(), new PinchScaleListener());
		}
	}

	@Override
	public final void dispatchDraw(final Canvas canvas)
	{
		canvas.save();

		// At normal size the pan offset is reset, so returning to 1x snaps the content back to the
		// origin.
		if (scaleFactor == 1.0f)
		{
			translateY = 0.0f;
			translateX = 0.0f;
		}

		// Translating before scaling keeps the offset in screen pixels rather than in scaled
		// units.
		canvas.translate(translateX, translateY);
		canvas.scale(scaleFactor, scaleFactor);

		super.dispatchDraw(canvas);

		canvas.restore();

		this.invalidate();
	}

	@Override
	public final void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.save();
		canvas.translate(translateX, translateY);
		canvas.scale(scaleFactor, scaleFactor);
		canvas.restore();
	}

	@Override
	public final boolean onInterceptTouchEvent(final MotionEvent ev)
	{
		try
		{
			// An IllegalArgumentException from the base class is logged and treated as not
			// intercepting.
			return super.onInterceptTouchEvent(ev);
		} catch (final IllegalArgumentException ex)
		{
			ex.printStackTrace();

			return false;
		}
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// Stored before super.onMeasure so the next scale gesture computes its limits from the
		// current size.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouchEvent(MotionEvent ev)
	{
		super.onTouchEvent(ev);

		final int action = ev.getAction();
		scaleDetector.onTouchEvent(ev);

		switch (action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
		{
			final float x = ev.getX();
			final float y = ev.getY();

			lastTouchX = x;
			lastTouchY = y;
			activePointerId = ev.getPointerId(0);

			break;
		}

		case MotionEvent.ACTION_MOVE:
		{
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
					>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final float x = ev.getX(pointerIndex);
			final float y = ev.getY(pointerIndex);

			final float dx = x - lastTouchX;
			final float dy = y - lastTouchY;

			translateX += dx;
			translateY += dy;

			// Offsets are clamped between the minimum and 0; a positive offset would show empty
			// space before the content's left or top edge.
			if (translateX > 0)
				translateX = 0;
			else if (translateX < minTranslateX)
				translateX = minTranslateX;

			if (translateY > 0)
				translateY = 0;
			else if (translateY < minTranslateY)
				translateY = minTranslateY;

			lastTouchX = x;
			lastTouchY = y;

			invalidate();

			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		{
			activePointerId = -1;

			break;
		}

		case MotionEvent.ACTION_POINTER_UP:
		{
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
					>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);

			// Lifting a finger that is not being tracked changes nothing.
			if (pointerId != activePointerId)
			{
				return true;
			}

			// When the tracked finger lifts, tracking moves to the other of the first two pointers
			// and the last position resets to it, so the next move does not jump.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastTouchX = ev.getX(newPointerIndex);
			lastTouchY = ev.getY(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);

			break;
		}
		}

		return true;
	}
}
