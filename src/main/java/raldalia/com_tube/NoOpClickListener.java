/*
 * Click listener that ignores every click; set on the hearts action.
 */
package raldalia.com_tube;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener 
{
	@Override
	public void onClick(View v) 
	{
		
	}
}
