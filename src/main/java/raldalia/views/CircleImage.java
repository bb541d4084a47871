/*
 * Draws the image drawable clipped to a circle whose diameter is the view width.
 */
package raldalia.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImage extends ImageView
{
	public final Paint paint = new Paint();

	public CircleImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (this.isInEditMode()) return;

	}
	@Override
	@TargetApi(19)
	public final void onDraw(Canvas canvas)
	{
		// Without a drawable or before layout gives a size, nothing is drawn.
		final Drawable drawable = getDrawable();
		if (drawable == null)
		{
			return;
		}

		if (getWidth() == 0 || getHeight() == 0)
			return;

		Bitmap fullSizeBitmap;
		// A BitmapDrawable supplies its bitmap directly; any other type is rendered into one.
		if (drawable instanceof BitmapDrawable)
		{
			fullSizeBitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		else
		{
			// A drawable without an intrinsic size is rendered at the view's size; its bounds are
			// restored afterwards, so its normal drawing is unchanged.
			final int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
			final int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
			fullSizeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			final Rect oldBounds = drawable.copyBounds();
			drawable.setBounds(0, 0, w, h);
			drawable.draw(new Canvas(fullSizeBitmap));
			drawable.setBounds(oldBounds);
		}

		if (fullSizeBitmap == null)
			return;

		final int scaledWidth = getWidth() ;
		Bitmap scaledBitmap;
		
		// Works on a mutable copy, so the drawable's own bitmap is not changed.
		scaledBitmap = fullSizeBitmap.copy(Bitmap.Config.ARGB_8888, true);
		
		// Scales to a width-by-width square; the view height is not used, e.g. a 200x300 view
		// gives a 200x200 image.
		if (scaledBitmap.getWidth() != scaledWidth || scaledBitmap.getHeight() != scaledWidth)
		{
			scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, scaledWidth, scaledWidth, false);
		}
		
		Bitmap output = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight() , Bitmap.Config.ARGB_8888);
        Canvas outputCanvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        
        outputCanvas.drawARGB(0, 0, 0, 0);
        
        paint.setColor(Color.parseColor("#BAB399"));
        // The circle serves as an alpha mask: center about 100.7 and radius 100.1 for a 200 px
        // image.
        outputCanvas.drawCircle(scaledBitmap.getWidth() / 2+0.7f, scaledBitmap.getHeight() / 2+0.7f,
        scaledBitmap.getWidth() / 2+0.1f, paint);
 
        // SRC_IN keeps bitmap pixels only where the circle has alpha, so the circle's colour does
        // not appear in the output.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        outputCanvas.drawBitmap(scaledBitmap, rect, rect, paint);
		this.paint.setAntiAlias(true) ;
		this.paint.setDither(true) ;
		
		canvas.drawBitmap(output, 0.0f, 0.0f, this.paint);
	}
	

}
