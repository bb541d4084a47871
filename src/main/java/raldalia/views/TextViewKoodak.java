/*
 * A TextView that loads a bold typeface from the app's assets when it is inflated.
 */
package raldalia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextViewKoodak extends TextView
{
	public TextViewKoodak(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Skipped in layout-editor previews; if the asset fails to load, the exception is
		// swallowed and the default typeface stays.
		if (! this.isInEditMode())
		{
			try
			{
				Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/BKoodkBd.ttf");
				setTypeface(tf);
				// Reapplies the current size in pixels, the unit getTextSize returns.
				setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
			}
			catch (Exception e) {/* Typeface Not found! */}
		}
	}
}
