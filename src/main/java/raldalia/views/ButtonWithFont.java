package raldalia.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.f_2;

/**
 * Only forwards the XML constructor; no font is applied here.
 */
public class ButtonWithFont extends f_2
{
	public ButtonWithFont(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.isInEditMode();
	}

}
