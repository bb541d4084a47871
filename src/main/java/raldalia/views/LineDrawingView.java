/*
 * Draws a caller-supplied array of line segments onto the view, with a default black 5 px paint
 * when none is set.
 */
package raldalia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A class that allows for a simple viewing of a series of line segments
 */
public class LineDrawingView extends View
{


	public LineSegment[] lines;
	public Paint linePaint;
	
	public static final class LineSegment
	{
		
		public LineSegment(float startX, float startY, float stopX, float stopY) 
		{
			
			this.startX = startX;
			this.startY = startY;
			this.stopX = stopX;
			this.stopY = stopY;
		}
		public final float startX, startY, stopX, stopY;
	}
	
	public LineDrawingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Clears the will-not-draw flag so the framework calls onDraw.
		this.setWillNotDraw(false) ;
	}
	@Override
	public final void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		if (this.isInEditMode()) return;
		if (linePaint == null)
		{
			this.linePaint = new Paint() ;
			this.linePaint.setColor(Color.BLACK);
			this.linePaint.setStrokeWidth(5) ;
		}
		
		// A null array draws nothing, and null entries are skipped one by one.
		if (lines == null)
			return;
		for(LineSegment l:lines) 
		{
			if(l == null)
				continue;
			canvas.drawLine(l.startX, l.startY, l.stopX, l.stopY, this.linePaint);
		}
	}

	/**
	 * Does not call invalidate, so the new lines appear on the next redraw.
	 */
	public void setLines(LineSegment[] lines) 
	{
		this.lines = lines;
	}
}
