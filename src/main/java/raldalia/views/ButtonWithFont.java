/*
 * An AppCompatButton that adds no behaviour and is built only through the XML-inflation
 * constructor.
 */
package raldalia.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ButtonWithFont extends AppCompatButton
{
	public ButtonWithFont(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.isInEditMode();
	}

}
